/*
 * Shows one event's details and ticket types, then runs a card payment in the same view by
 * switching layouts between a details page, a card-entry panel and a confirmation panel. The event
 * fields and a JSON array of ticket types come from the fragment arguments, and atiketdetails is
 * given the total text view whose text later gates moving to payment. Continue on the details page
 * copies a non-zero total to the payment page. continuar first validates the card panel, then on
 * the confirmation panel sends the purchase through tiAtask with wsCall.OPER_EVDO and shows the
 * reply in a msg dialog. fechar resets the form and notifies the host activity through
 * comunicator.
 */
package cv.itech.pagali.controllers.tiket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.atiketdetails;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.msg;
import cv.itech.pagali.helpers.ImgLoader;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mbilhete;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tiketdetalhe extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private RecyclerView  _list;
    private RecyclerView.Adapter _atidetails;
    private RecyclerView.LayoutManager mLayoutManager;
    TextView total;
    /**
     * Event id from the "id" argument, sent as id_temp with the purchase.
     */
    String id;
    Button fechar,cancelar,dcontinuar,continuar;
    LinearLayout pagina_deta, pagina_paga;
    RelativeLayout pagina_card, pagina_conf;
    ImageView datai,locali,progress;
    /**
     * Ticket types parsed from the "bilhetes" argument; getLista reads each one's id and quant to
     * build the order.
     */
    ArrayList<mbilhete> lbilhetes = new ArrayList<>();

    Spinner mes,ano;
    TextView cmontante,cmes,cano,ccartao;
    EditText cartao,cvv2;

    /**
     * Keys of the selected month and year rows; the placeholder row has an empty key, which valid
     * rejects. mesCod has no value until onItemSelected sets it.
     */
    String mesCod;
    String anoCod="";
    /**
     * Spinner rows, filled only while empty so that a recreated view on the same instance does not
     * append them again.
     */
    ArrayList<mkv> lmes = new ArrayList<>();
    ArrayList<mkv> lano = new ArrayList<>();
    /**
     * Host activity as comunicator, or null when the activity does not implement it.
     */
    comunicator com;
    /**
     * Purchase task, kept so onDestroy can reach its dialog.
     */
    tiAtask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.tiketdetails, container, false);
        // Arguments must be present; data and hora must be non-null as well, since data is
        // concatenated directly.
        final Bundle args = getArguments();

        id = args.getString("id");
        String _descricao = args.getString("descricao");
        String _imagem = args.getString("image");
        String _titulo = args.getString("title");
        String _local = args.getString("local");
        String _data = args.getString("data");
        String _hora = args.getString("hora");
        String bilhetes = args.getString("bilhetes");


        //------Title--Description---------------------------------------------------------------//
        NetworkImageView imagem = (NetworkImageView) rootView.findViewById(R.id.tidimagem);
        // The argument holds a path that is appended to conf.URL; Volley fetches it through the
        // shared loader from ImgLoader.
        setImage(_imagem,imagem);

        TextView titulo = (TextView) rootView.findViewById(R.id.tidtitulo);
        titulo.setText(_titulo);

        TextView descricao = (TextView) rootView.findViewById(R.id.tiddescricao);
        descricao.setText(_descricao);

        TextView local = (TextView) rootView.findViewById(R.id.tidlocal);
        local.setText(_local);

        TextView data = (TextView) rootView.findViewById(R.id.tiddata);
        data.setText(_data.concat(" ").concat(_hora));

        total = (TextView)rootView.findViewById(R.id.tidtotal);

        //------list----------------------------------------------------------------------------//
        _list = (RecyclerView) rootView.findViewById(R.id.tidlista);

        mLayoutManager = new GridLayoutManager(this.getActivity(), 1);
        _list.setLayoutManager(mLayoutManager);
        // Each entry needs id, desc, qtdd and preco, the last two as integers. A bad entry stops
        // the loop silently, keeping the types parsed before it, so the list may show only part of
        // them or none.
        try{
            JSONArray jobj = new JSONArray(bilhetes);
            for(int i=0;i < jobj.length(); i++){
                lbilhetes.add(new mbilhete(
                        jobj.getJSONObject(i).getString("id"),
                        jobj.getJSONObject(i).getString("desc"),
                        jobj.getJSONObject(i).getInt("qtdd"),
                        jobj.getJSONObject(i).getInt("preco")
                ));
            }
        }catch (JSONException e){}

        _atidetails = new atiketdetails(lbilhetes,getActivity().getSupportFragmentManager(),total);

        _list.setAdapter(_atidetails);


        progress = (ImageView)rootView.findViewById(R.id.tiprogess);
        datai = (ImageView)rootView.findViewById(R.id.tiddatai);
        datai.setColorFilter(ContextCompat.getColor(getContext(), R.color.verde), PorterDuff.Mode.SRC_ATOP);

        locali = (ImageView)rootView.findViewById(R.id.tidlocali);
        locali.setColorFilter(ContextCompat.getColor(getContext(), R.color.verde), PorterDuff.Mode.SRC_ATOP);

        pagina_deta = (LinearLayout)rootView.findViewById(R.id.tidinfopage);
        pagina_paga = (LinearLayout)rootView.findViewById(R.id.tidpagamentopage);
        pagina_card = (RelativeLayout)rootView.findViewById(R.id.pagtidpag_um);
        pagina_conf = (RelativeLayout)rootView.findViewById(R.id.pagtidpag_dois);

        mes = (Spinner)rootView.findViewById(R.id.pagtidmes);
        mes.setOnItemSelectedListener(this);

        ano = (Spinner)rootView.findViewById(R.id.pagtidano);
        ano.setOnItemSelectedListener(this);


        // Row 0 is the placeholder with an empty key. Rows 1 to 12 take the unpadded number as key
        // and a two-digit label, e.g. key "3" with label "03". The label goes to cmes and the key
        // is sent as mes_val_cartao.
        if(lmes.size()==0){
            lmes.add(new mkv("",getResources().getString(R.string.smonth)));
            for (int i=1;i<=12;i++){
                String s = (i < 10)?"0"+i:String.valueOf(i);
                lmes.add(new mkv(String.valueOf(i),s));
            }
        }

        ArrayAdapter<mkv> ames = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, lmes);
        ames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mes.setAdapter(ames);

        // For a current year Y the loop adds Y, Y+1, Y+2 and Y+3 after the placeholder, each as
        // both key and label, since it stops before Y+4.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int min=year,size = year+4;

        if(lano.size()==0){
            lano.add(new mkv("",getResources().getString(R.string.syear)));
            for (int i=min;i<size;i++){
                lano.add(new mkv(String.valueOf(i),String.valueOf(i)));
            }
        }

        ArrayAdapter<mkv> aano =new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, lano);

        aano.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ano.setAdapter(aano);

        cartao=(EditText)rootView.findViewById(R.id.pagtidcartao);
        cvv2=(EditText)rootView.findViewById(R.id.pagtidcvv2);

        cmontante=(TextView)rootView.findViewById(R.id.pagtidcmontante);
        cmes=(TextView)rootView.findViewById(R.id.pagtidcmes);
        cano=(TextView)rootView.findViewById(R.id.pagtidcano);
        ccartao=(TextView)rootView.findViewById(R.id.pagtidccartao);


        continuar=(Button)rootView.findViewById(R.id.pagtidcontinuar);
        continuar.setOnClickListener(this);

        cancelar=(Button)rootView.findViewById(R.id.pagtidcancelar);
        cancelar.setOnClickListener(this);

        dcontinuar=(Button)rootView.findViewById(R.id.pagtipcontinuar);
        dcontinuar.setOnClickListener(this);

        fechar=(Button)rootView.findViewById(R.id.pagtifechar);
        fechar.setOnClickListener(this);

        return rootView;
    }

    void setImage(String urlImagem, NetworkImageView image) {
        ImageLoader mImageLoader = ImgLoader.getInstance(getActivity()).getImageLoader();
        image.setImageUrl(conf.URL.concat(urlImagem), mImageLoader);
    }

    /**
     * The item's label is copied to the confirmation text and its key kept for the request;
     * parent.getId() tells which spinner fired, since both share this listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mkv item = (mkv) parent.getItemAtPosition(position);
        switch (parent.getId()){
            case R.id.pagtidmes:
                cmes.setText(item.value);
                mesCod = item.key;
                break;
            case R.id.pagtidano:
                cano.setText(item.value);
                anoCod = item.key;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * getSelectedView is a TextView because the spinners use simple_spinner_item. Only the shown
     * row's text and color change; the adapter item itself stays the same.
     */
    void setErrorSpinner(Spinner _spinner){
        TextView errorText = (TextView)_spinner.getSelectedView();
        errorText.setError("");
        errorText.setTextColor(Color.RED);
        errorText.setText(getResources().getString(R.string.eupc));//changes the selected item text to this
    }

    /**
     * Only "CARTAO" is checked; any other name returns true. Checks run in order (16-character
     * card, month, year, 3-character CVV), and the first failure marks its field and returns
     * false. Lengths count characters, not digits. A card of the right length is masked for the
     * confirmation before the later checks, e.g. "1234567812345678" becomes "1234 **** **** 5678".
     */
    boolean valid(String pagina){
        switch (pagina){
            case "CARTAO":
                if(cartao.getText().length()!=16){
                    cartao.setError(getResources().getString(R.string.eupc));
                    return false;
                }else{
                    String _card = cartao.getText().toString();
                    _card = _card.substring(0,4).concat(" **** **** ").concat(_card.substring(12,16));
                    ccartao.setText(_card);
                }

                if(mesCod.length()==0){
                    setErrorSpinner(mes); return false;
                }

                if(anoCod.length()==0){
                    setErrorSpinner(ano); return false;
                }

                if(cvv2.getText().length()!=3){
                    cvv2.setError(getResources().getString(R.string.eupc));
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Builds a JSON array of {"id","quant"} objects, both values as strings, for types with a
     * quantity above zero. For example, types A with quant 2 and B with quant 0 give
     * [{"id":"A","quant":"2"}].
     */
    String getLista(){
        JSONArray bilhetes = new JSONArray();
        for(int i=0;i<lbilhetes.size();i++){
            if(lbilhetes.get(i).quant>0) {
                try {
                    JSONObject bilhete = new JSONObject("{\"id\":\"" + lbilhetes.get(i).id + "\",\"quant\":\"" + lbilhetes.get(i).quant + "\"}");
                    bilhetes.put(i, bilhete);
                } catch (JSONException e) {}
            }
        }
        return bilhetes.toString();
    }

    /**
     * Reads userId and nome from preferences, with empty defaults. The amount is the confirmation
     * text without its " CVE" suffix, so "1500 CVE" is sent as "1500".
     */
    void makerequest(){
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId = settings.getString("userId","");
        String nome = settings.getString("nome","");

        ArrayList<mkv> params = new ArrayList<>();
        params.add(new mkv("id_user", userId));
        params.add(new mkv("nome_cliente", nome));
        params.add(new mkv("num_cartao", cartao.getText().toString()));
        params.add(new mkv("mes_val_cartao", mesCod));
        params.add(new mkv("ano_val_cartao", anoCod));
        params.add(new mkv("cvv2_cartao", cvv2.getText().toString()));
        params.add(new mkv("id_temp", id));
        String _montante = cmontante.getText().toString().replace(" CVE","");
        params.add(new mkv("montante", _montante));
        params.add(new mkv("lista", getLista()));

        task = new tiAtask(params, wsCall.OPER_EVDO);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A purchase still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * The confirmation check runs before the card check. A click that moves from card to
     * confirmation has already passed the first check while the card panel was visible, so the
     * same click does not also send the purchase; in the other order one click would validate and
     * buy.
     */
    void save(){
        if(pagina_conf.getVisibility()==View.VISIBLE){
            // Only fechar stays visible, so the purchase cannot be sent a second time from this
            // page.
            fechar.setVisibility(View.VISIBLE);
            cancelar.setVisibility(View.GONE);
            continuar.setVisibility(View.GONE);

            makerequest();
        }

        if (pagina_card.getVisibility()==View.VISIBLE && valid("CARTAO")) {
            continuar.setText(getResources().getString(R.string.pagconfirmar));
            pagina_card.setVisibility(View.GONE);
            pagina_conf.setVisibility(View.VISIBLE);
            progress.setImageResource(R.drawable.progressprogress3);
        }
    }

    /**
     * Steps back one panel: card to details, or confirmation to card. Checking the card panel
     * first matters, because a click that reveals it from confirmation would otherwise fall
     * through to details in the same click.
     */
    void cancel(){
        if(pagina_card.getVisibility()==View.VISIBLE){
            pagina_paga.setVisibility(View.GONE);
            pagina_deta.setVisibility(View.VISIBLE);
        }

        if(pagina_conf.getVisibility()==View.VISIBLE){
            pagina_card.setVisibility(View.VISIBLE);
            pagina_conf.setVisibility(View.GONE);
            progress.setImageResource(R.drawable.progressprogress2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pagtidcontinuar:
                save();
                break;
            case R.id.pagtidcancelar:
                cancel();
                break;
            // Returns to the details page with the total, card and CVV emptied and both spinners
            // on the placeholder. The ticket quantities held in lbilhetes are not reset. com must
            // be set, that is the host must implement comunicator.
            case R.id.pagtifechar:
                continuar.setText(getResources().getString(R.string.pagseguinte));
                continuar.setVisibility(View.VISIBLE);
                pagina_paga.setVisibility(View.GONE);
                pagina_conf.setVisibility(View.GONE);
                pagina_deta.setVisibility(View.VISIBLE);
                cancelar.setVisibility(View.VISIBLE);
                fechar.setVisibility(View.GONE);

                total.setText("");
                cartao.setText("");
                cvv2.setText("");
                mes.setSelection(0);
                ano.setSelection(0);

                com.onFragFinished("","","");
                break;
            case R.id.pagtipcontinuar:
                // Acts only from the details page. The total must be non-empty and not "0 CVE",
                // and is copied with its suffix to cmontante, which makerequest later strips.
                if(pagina_deta.getVisibility()==View.VISIBLE) {
                    if(total.getText().toString().length()>0 && !total.getText().toString().equals("0 CVE")) {
                        cmontante.setText(total.getText());
                        pagina_deta.setVisibility(View.GONE);
                        pagina_paga.setVisibility(View.VISIBLE);
                        pagina_card.setVisibility(View.VISIBLE);
                    }else{
                        Snackbar.make(getView(), getResources().getString(R.string.selecionarmonante), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            com = (comunicator) activity;
        } catch (ClassCastException e) {
            com = null;
        }
    }


    /**
     * Same single-use dialog-and-SOAP task as the list screens, but its reply is always shown in a
     * dialog instead of filling a list.
     */
    class tiAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<>();
        String methodName;

        public tiAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        protected String doInBackground(String... args) {
            try {
                return new wsCall(this.args,methodName).soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Resources and the fragment manager need an attached activity, so a reply that
            // arrives after detaching only closes the dialog.
            if (getActivity() == null) return;

            // Failure title and generic message are the defaults, kept when the reply is a failure
            // marker or cannot be parsed.
            String detls = getResources().getString(R.string.ecom).toUpperCase();
            String titulo = getResources().getString(R.string.fail);

            if (result != null
                    && !result.equals("")
                    && !result.equals("Unable to resolve host \"www.tickets.example\": No address associated with hostname")
                    && !result.equals("error")) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // status is compared case-insensitively with "TRUE"; any other value gives the
                    // failure title.
                    String status = jobj.getString("status").toUpperCase();
                    if(status.equals("TRUE")) { titulo = getResources().getString(R.string.sucess); }else{titulo = getResources().getString(R.string.fail);}
                    String _details = jobj.getJSONObject("result").getString("mensagem");
                    // The message is split on runs of eight spaces, each piece is trimmed and they
                    // are joined, then literal backslash-n pairs become line breaks. For example
                    // "Line one\\n        line two" becomes "LINE ONE", a line break, then "LINE
                    // TWO".
                    String[] detailes = _details.split("        ");
                    detls = "";
                    for(String de : detailes){
                        detls = detls.concat(de.trim());
                    }
                    detls = detls.replace("\\n",System.getProperty("line.separator")).toUpperCase();
                } catch (JSONException e) {}
            }

            // The result dialog is shown on every outcome, including parse and network failures,
            // while the fragment is attached.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("_msg", detls);
            args.putString("_title", titulo);

            DialogFragment _msgd = new msg();
            _msgd.setArguments(args);
            _msgd.show(fm, "_msg");

        }

    }

}
