/*
 * Hosts the signed-in main screen: a toolbar with a navigation drawer, a bottom bar of four
 * buttons, and a content area whose screen is swapped by a string tag. Drawer items, bottom
 * buttons, the header photo and two options-menu items all go through callFragment, which sets the
 * title and replaces the content. Most of them also call setBottomButtonColor to mark the matching
 * bottom button green. Each switch is added to the back stack, so the back key pops screens until
 * one entry is left, then asks for a second press within 2.5 seconds before restarting Pagali.
 * Logout and that exit both empty the models' static lists through logoutData, and the drawer
 * header shows the stored name and a photo downloaded in the background.
 */
package cv.itech.pagali;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.contacorente.contacorrente;
import cv.itech.pagali.controllers.dashboard.home;
import cv.itech.pagali.controllers.euajudo.euajudo;
import cv.itech.pagali.controllers.help.help;
import cv.itech.pagali.controllers.notificacao.notificacao;
import cv.itech.pagali.controllers.pagamento.pagamento;
import cv.itech.pagali.controllers.perfil.perfil;
import cv.itech.pagali.controllers.sobre.sobre;
import cv.itech.pagali.controllers.tiket.tiket;
import cv.itech.pagali.helpers.RoundedAvatarDrawable;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.models.mccorrente;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.mdocs;
import cv.itech.pagali.models.meuajudo;
import cv.itech.pagali.models.mnotificacao;
import cv.itech.pagali.models.mtiket;
import cv.itech.pagali.models.mtiketcomprado;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Implements comunicator so a hosted fragment can call onFragFinished to bring the user back home,
 * and View.OnClickListener so one onClick serves the bottom bar and the header photo.
 */
public class dashboard extends AppCompatActivity implements comunicator, View.OnClickListener {

    /**
     * Bottom-bar containers; their view ids are what onClick switches on and what
     * setBottomButtonColor compares against.
     */
    RelativeLayout dashbuttom, pagabuttom, tiketbuttom;
    RelativeLayout euajudobuttom;
    /**
     * Drawer header avatar; assigned only when the navigation view has a header, and LoadImage
     * later writes the downloaded photo into it.
     */
    ImageView foto;
    DrawerLayout drawer;
    /**
     * Armed by the first back press on the last remaining screen and disarmed by a 2500 ms timer;
     * a second press while it is true exits.
     */
    private boolean mIsBackEligible = false;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Request code sent with the storage permission request.
     */
    final private static int WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST = 1;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dashbuttom = (RelativeLayout) findViewById(R.id.dashbuttom);
        pagabuttom = (RelativeLayout) findViewById(R.id.pagabuttom);
        tiketbuttom = (RelativeLayout) findViewById(R.id.tiketbuttom);
        euajudobuttom = (RelativeLayout) findViewById(R.id.euajudobuttom);

        // All four share this activity's onClick, which tells them apart by view id.
        dashbuttom.setOnClickListener(this);
        pagabuttom.setOnClickListener(this);
        tiketbuttom.setOnClickListener(this);
        euajudobuttom.setOnClickListener(this);

        drawer = (DrawerLayout) findViewById(R.id.dhdrawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.dhtoolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        // The toolbar must become the support action bar before getSupportActionBar is used
        // further down.
        setSupportActionBar(toolbar);
        NavigationView navigation = (NavigationView) findViewById(R.id.navarea);
        try {

            // Each drawer item shows its screen and either highlights the dashboard button or
            // passes 0, which matches none of the four buttons and leaves all of them grey;
            // afterwards the item is checked and the drawer closes.
            navigation.setNavigationItemSelectedListener(
                    new NavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.dhdashboard:
                                    setBottomButtonColor(dashbuttom.getId());
                                    setTitle(getResources().getString(R.string.dashboard));
                                    callFragment("_HOME");
                                    break;
                                case R.id.dhcaccount:
                                    setBottomButtonColor(0);
                                    setTitle(getResources().getString(R.string.caccount));
                                    callFragment("_C_CORRENTE");
                                    break;
                                case R.id.dhabout:
                                    setBottomButtonColor(0);
                                    setTitle(getResources().getString(R.string.about));
                                    callFragment("_SOBRE");
                                    break;

                                // Logout stores the flag, empties the cached lists and starts
                                // Pagali, finishing this activity so the back key cannot return to
                                // the signed-in screens.
                                case R.id.dhlogout:

                                    SharedPreferences settings = getApplicationContext().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // commit() writes synchronously, so the logout value is
                                    // already stored when Pagali is started below.
                                    editor.putString("logout", "SIM");

                                    editor.commit();
                                    logoutData();
                                    Intent intent = new Intent(getApplicationContext(), Pagali.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                            }
                            // Reached for every item, logout included, after finish() has been
                            // called.
                            menuItem.setChecked(true);
                            drawer.closeDrawers();
                            return true;
                        }
                    }
            );


        } catch (Exception a) {
        }
        // Given the toolbar, the toggle draws the drawer icon on it and opens or closes the drawer
        // when it is tapped; opening the drawer also hides the soft keyboard.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open, R.string.close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                hideKey();
            }
        };


        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Aligns the toggle icon with the drawer's current state; it is repeated in onPostCreate
        // once restored state is applied.
        drawerToggle.syncState();

        // A header exists only if the layout declares one; without it the name and photo steps
        // below are skipped.
        View header = null;
        if (navigation.getHeaderCount() > 0) {

            header = navigation.getHeaderView(0);
        }

        if (header != null) {
            SharedPreferences settings = getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
            String _nome = settings.getString("nome", "");
            String _foto = settings.getString("foto", "");

            foto = (ImageView) header.findViewById(R.id.dhfoto);
            // A default avatar is shown at once and is replaced only if LoadImage manages to
            // decode the stored photo.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_user);
            RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(bm);
            this.foto.setImageDrawable(avatar);
            this.foto.setScaleType(ImageView.ScaleType.CENTER_CROP);

            this.foto.setOnClickListener(this);

            TextView nome = (TextView) header.findViewById(R.id.dhnome);
            nome.setText(_nome);

            // Downloads the photo only when a network is available and a photo address was stored.
            if (checkNetwork() && _foto.length() > 0) {
                new LoadImage(_foto).execute();
            }

        }

        setTitle(getResources().getString(R.string.dashboard));
        // This first callFragment creates the first back stack entry, which onBackPressed later
        // treats as the last screen.
        callFragment("_HOME");
        checkPermission();
        setBottomButtonColor(dashbuttom.getId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs again after onRestoreInstanceState so the toggle icon matches a drawer that was
        // restored open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the toggle, because this activity receives them
        // through this callback.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the signed-in user's data that the screens cache in the models' static lists, so the
     * next sign-in, maybe of another user, loads its own.
     */
    public static void logoutData() {
        mdashboard.DASH_ENTIDADES.clear();
        mdashboard.DASH_ENTID_VAL.clear();
        mdashboard.DASH_TRANS_VAL.clear();
        mdashboard.COLORS.clear();
        // The total amount is a string, so it is reset to empty rather than cleared like the lists
        // around it.
        mdashboard.DASH_MONTANTE = "";
        mdashboard.TRANSACAO.clear();
        mccorrente.LISTA_EXTRATO.clear();
        mccorrente.LISTA_PENDENTE.clear();
        mtiket.LISTA.clear();
        mtiketcomprado.LISTA.clear();
        meuajudo.LISTA.clear();
        mnotificacao.LISTA.clear();
        mdocs.LISTA.clear();
    }

    /**
     * Puts the screen for tag into the content area. Screens other than _HOME and _TIKET are
     * reused when the manager still holds one under that tag, and those two are always built anew.
     * Every call adds a back stack entry: home, then pagamento, then home again gives three
     * entries, so back pops twice before the exit prompt.
     */
    void callFragment(String tag) {

        setTituloApp(tag);
        FragmentManager fman = getSupportFragmentManager();
        Fragment fg = null;
        // _HOME and _TIKET skip the lookup, so each visit gets a new instance.
        if (!tag.equals("_HOME") && !tag.equals("_TIKET")) {

            fg = fman.findFragmentByTag(tag);
        }

        FragmentTransaction ftran;

        ftran = fman.beginTransaction();

        if (fg == null) {

            if (tag.equals("_HOME")) fg = new home();
            if (tag.equals("_PAGAMENTO")) fg = new pagamento();
            if (tag.equals("_C_CORRENTE")) fg = new contacorrente();
            if (tag.equals("_TIKET")) fg = new tiket();
            if (tag.equals("_EUAJUDO")) fg = new euajudo();
            if (tag.equals("_PERFIL")) fg = new perfil();
            if (tag.equals("_SOBRE")) fg = new sobre();
            if (tag.equals("_NOTI")) fg = new notificacao();
            if (tag.equals("_AJUD")) fg = new help();

        }

        // The tag is stored with the fragment so a later findFragmentByTag in this method can find
        // it.
        ftran.replace(R.id.dhcontent, fg, tag);
        ftran.addToBackStack(null);

        ftran.commit();

    }

    /**
     * Maps each known tag to its title string; a tag not listed here leaves the current title
     * unchanged.
     */
    void setTituloApp(String tag) {

        if (tag.equals("_HOME")) setTitle(getResources().getString(R.string.dashboard));
        if (tag.equals("_PAGAMENTO"))
            setTitle(getResources().getString(R.string.pagamento));
        if (tag.equals("_C_CORRENTE"))
            setTitle(getResources().getString(R.string.caccount));
        if (tag.equals("_TIKET")) setTitle(getResources().getString(R.string.tiket));
        if (tag.equals("_EUAJUDO")) setTitle(getResources().getString(R.string.euajudo));
        if (tag.equals("_PERFIL")) setTitle(getResources().getString(R.string.perfil));
        if (tag.equals("_SOBRE")) setTitle(getResources().getString(R.string.about));
        if (tag.equals("_NOTI")) setTitle(getResources().getString(R.string.notificacao));
        if (tag.equals("_AJUD")) setTitle(getResources().getString(R.string.help));

    }

    @Override
    public void onBackPressed() {

        drawer.closeDrawer(Gravity.LEFT);
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        Fragment fragment = null;
        try {

            if (manager.getBackStackEntryCount() > 1)
                fragment = fragments.get(manager.getBackStackEntryCount() - 2);
        } catch (Exception a) {
        }

        if (manager.getBackStackEntryCount() == 1) {

            sair();

        } else {
            manager.popBackStack();
        }
    }

    /**
     * Two-press exit. The first press arms the flag and shows a toast. A second press within 2500
     * ms empties the cached data and starts Pagali with flags that clear the task on API 11 and
     * above, so this activity is removed too. Below API 11 only CLEAR_TOP and NEW_TASK are set.
     */
    void sair() {

        if (mIsBackEligible) {

            logoutData();
            Intent intent = new Intent(this, Pagali.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            else
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);


        } else {

            mIsBackEligible = true;
            // run() is called directly, so the timer starts at once on the calling thread. Its
            // interval equals its length, so the only event that matters is onFinish, which
            // disarms the flag.
            new Runnable() {
                @Override
                public void run() {
                    new CountDownTimer(2500, 2500) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            mIsBackEligible = false;
                        }
                    }.start();
                }
            }.run();
            Toast.makeText(getApplicationContext(), "PRESSIONE NOVAMENTE PARA SAIR", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onFragFinished(String entidade, String dataInicio, String dataFim) {

        setTitle(getResources().getString(R.string.dashboard));
        callFragment("_HOME");
        // R.id.dashbuttom equals dashbuttom.getId(), because that view was looked up by this id.
        setBottomButtonColor(R.id.dashbuttom);

    }

    /**
     * Hides the soft keyboard from whichever view holds focus; called before each navigation and
     * when the drawer opens.
     */
    void hideKey() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        View focus = this.getCurrentFocus();
        // nothing to hide when no view holds the focus
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {

        hideKey();
        switch (v.getId()) {

            case R.id.dashbuttom:
                setBottomButtonColor(v.getId());
                callFragment("_HOME");
                break;

            case R.id.pagabuttom:
                setBottomButtonColor(v.getId());
                callFragment("_PAGAMENTO");
                break;

            case R.id.tiketbuttom:
                setBottomButtonColor(v.getId());
                callFragment("_TIKET");
                break;
            case R.id.euajudobuttom:
                setBottomButtonColor(v.getId());
                callFragment("_EUAJUDO");
                break;

            // The header photo closes the drawer and opens the profile with no bottom button
            // highlighted.
            case R.id.dhfoto:
                setBottomButtonColor(0);
                drawer.closeDrawer(Gravity.LEFT);
                callFragment("_PERFIL");
                break;

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.pagali, menu);

        return true;
    }

    /**
     * Help and notifications open like drawer screens; any other item falls through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        hideKey();
        boolean handled;
        switch (item.getItemId()) {

            case R.id.majuda:
                drawer.closeDrawer(Gravity.LEFT);
                setBottomButtonColor(0);
                callFragment("_AJUD");
                handled = true;
                break;

            case R.id.notificacao:
                drawer.closeDrawer(Gravity.LEFT);
                setBottomButtonColor(0);
                callFragment("_NOTI");
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts here as offline; a
     * connecting network counts as online.
     */
    boolean checkNetwork() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
            return true;


        return false;
    }

    /**
     * Requests storage access only when it is not granted and the system reports that no rationale
     * needs to be shown; when a rationale is expected, no request is made here.
     */
    void checkPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST);


        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
    }

    /**
     * Each of the four buttons is first painted grey (icon tint and label), then painted green if
     * its view id equals id. Passing 0 therefore leaves all four grey. SRC_ATOP tints only the
     * icon's visible pixels and keeps its transparency.
     */
    void setBottomButtonColor(int id) {

        ImageView img = (ImageView) dashbuttom.findViewById(R.id.dhdashboard);
        img.setColorFilter(ContextCompat.getColor(this, R.color.cinza), PorterDuff.Mode.SRC_ATOP);
        TextView text = (TextView) dashbuttom.findViewById(R.id.dhdashboardtext);
        text.setTextColor(ContextCompat.getColor(this, R.color.cinza));


        if (id == dashbuttom.getId()) {

            img = (ImageView) dashbuttom.findViewById(R.id.dhdashboard);
            img.setColorFilter(ContextCompat.getColor(this, R.color.verde), PorterDuff.Mode.SRC_ATOP);
            text = (TextView) dashbuttom.findViewById(R.id.dhdashboardtext);
            text.setTextColor(ContextCompat.getColor(this, R.color.verde));

        }

        img = (ImageView) pagabuttom.findViewById(R.id.dhpaga);
        img.setColorFilter(ContextCompat.getColor(this, R.color.cinza), PorterDuff.Mode.SRC_ATOP);
        text = (TextView) pagabuttom.findViewById(R.id.dhpagatext);
        text.setTextColor(ContextCompat.getColor(this, R.color.cinza));


        if (id == pagabuttom.getId()) {

            img = (ImageView) pagabuttom.findViewById(R.id.dhpaga);
            img.setColorFilter(ContextCompat.getColor(this, R.color.verde), PorterDuff.Mode.SRC_ATOP);
            text = (TextView) pagabuttom.findViewById(R.id.dhpagatext);
            text.setTextColor(ContextCompat.getColor(this, R.color.verde));

        }

        img = (ImageView) tiketbuttom.findViewById(R.id.dhtiket);
        img.setColorFilter(ContextCompat.getColor(this, R.color.cinza), PorterDuff.Mode.SRC_ATOP);
        text = (TextView) tiketbuttom.findViewById(R.id.dhtikettext);
        text.setTextColor(ContextCompat.getColor(this, R.color.cinza));

        if (id == tiketbuttom.getId()) {

            img = (ImageView) tiketbuttom.findViewById(R.id.dhtiket);
            img.setColorFilter(ContextCompat.getColor(this, R.color.verde), PorterDuff.Mode.SRC_ATOP);
            text = (TextView) tiketbuttom.findViewById(R.id.dhtikettext);
            text.setTextColor(ContextCompat.getColor(this, R.color.verde));

        }

        img = (ImageView) euajudobuttom.findViewById(R.id.dheuajudo);
        img.setColorFilter(ContextCompat.getColor(this, R.color.cinza), PorterDuff.Mode.SRC_ATOP);
        text = (TextView) euajudobuttom.findViewById(R.id.dheuajudotext);
        text.setTextColor(ContextCompat.getColor(this, R.color.cinza));

        if (id == euajudobuttom.getId()) {

            img = (ImageView) euajudobuttom.findViewById(R.id.dheuajudo);
            img.setColorFilter(ContextCompat.getColor(this, R.color.verde), PorterDuff.Mode.SRC_ATOP);
            text = (TextView) euajudobuttom.findViewById(R.id.dheuajudotext);
            text.setTextColor(ContextCompat.getColor(this, R.color.verde));

        }

    }

    /**
     * Fetches the photo at the address given to the constructor on a background thread, decodes it
     * to a bitmap, and on the main thread wraps it in a RoundedAvatarDrawable shown in foto.
     */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {
        String url;

        public LoadImage(String _url) {
            url = _url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            Bitmap bImage = null;
            try {
                URL photoUrl = new URL(url);
                // The content is cast to InputStream. Any exception, including a failed cast or a
                // network error, is caught below and leaves bImage null.
                InputStream in = (InputStream) photoUrl.getContent();
                // decodeStream returns null for data it cannot decode, and that null reaches
                // onPostExecute the same way a failure does.
                bImage = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bImage;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // A null result keeps the default avatar set in onCreate.
            if (image != null) {
                RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(image);
                foto.setImageDrawable(avatar);

            }
        }
    }

}
