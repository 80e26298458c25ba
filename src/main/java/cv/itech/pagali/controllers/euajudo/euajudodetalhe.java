/*
 * Runs a donation screen in three steps: a detail page whose options come from a JSON array in the
 * arguments, a card entry page, and a confirmation page that sends the payment. onClick drives the
 * steps by switching which page layouts are visible: pagedpcontinuar leaves the details, continuar
 * goes through save(), cancelar goes through cancel(), and fechar resets everything. Spinner
 * choices are stored in mesCod and anoCod by onItemSelected. makerequest() gathers the stored user
 * data and the form fields and starts euAtask, which makes the SOAP call off the main thread and
 * shows the parsed reply in a msg dialog.
 */
package cv.itech.pagali.controllers.euajudo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import cv.itech.pagali.adapters.aeuajudodetails;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.msg;
import cv.itech.pagali.helpers.ImgLoader;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.meuajudoopcao;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class euajudodetalhe extends Fragment
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private RecyclerView _list;
    private RecyclerView.Adapter _aeadetails;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Options parsed from the "donativos" argument. The adapter reads them and writes the chosen
     * amount into total.
     */
    ArrayList<meuajudoopcao> leadetail = new ArrayList<meuajudoopcao>();
    /**
     * Month and year spinner entries. Each list starts with a placeholder whose key is empty, so
     * an empty key means no real choice was made.
     */
    ArrayList<mkv> lmes = new ArrayList<mkv>();
    ArrayList<mkv> lano = new ArrayList<mkv>();

    Spinner mes, ano;
    TextView cmes, cano, ccartao, cmontante, total;
    EditText cartao, cvv2;
    /**
     * Keys of the selected month and year. They are sent as the card expiry fields.
     */
    String mesCod, anoCod = "";
    Button continuar, cancelar, dcontinuar, fechar;

    ImageView progress;

    LinearLayout pagina_deta, pagina_paga;
    RelativeLayout pagina_card, pagina_conf;

    String id;

    comunicator com;
    euAtask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.euajudodetails, container, false);

        Bundle args = getArguments();

        // The arguments must supply id, descricao, image, title and donativos. getArguments()
        // returning null would fail here.
        id = args.getString("id");
        String _descricao = args.getString("descricao");
        String _imagem = args.getString("image");
        String _titulo = args.getString("title");
        String donativos = args.getString("donativos");

        //imagem
        NetworkImageView imagem = (NetworkImageView) rootView.findViewById(R.id.eadimagem);
        setImage(_imagem, imagem);
        // Titulo
        TextView titulo = (TextView) rootView.findViewById(R.id.eadtitulo);
        titulo.setText(_titulo);
        //Descricao
        TextView descricao = (TextView) rootView.findViewById(R.id.eaddescricao);
        descricao.setText(_descricao);
        //total
        total = (TextView) rootView.findViewById(R.id.eadtotal);

        //Lista de tipo de opcoes
        _list = (RecyclerView) rootView.findViewById(R.id.eadlista);
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        _list.setLayoutManager(mLayoutManager);

        try {
            // donativos must be a JSON array of objects, each with a string "desc" and an int
            // "preco". If parsing fails partway, the entries already added are kept and the rest
            // are skipped silently.
            JSONArray jobj = new JSONArray(donativos);
            for (int i = 0; i < jobj.length(); i++) {
                leadetail.add(new meuajudoopcao(
                                jobj.getJSONObject(i).getString("desc"),
                                jobj.getJSONObject(i).getInt("preco"),
                                false)
                );
            }
        } catch (JSONException e) {}

        // The adapter gets the total TextView. The pagedpcontinuar click later requires that view
        // to hold non-empty text.
        _aeadetails = new aeuajudodetails(leadetail, getActivity().getSupportFragmentManager(), total);
        _list.setAdapter(_aeadetails);
        _aeadetails.notifyDataSetChanged();

        progress = (ImageView) rootView.findViewById(R.id.eadprogess);

        pagina_deta = (LinearLayout) rootView.findViewById(R.id.eadinfopage);
        pagina_paga = (LinearLayout) rootView.findViewById(R.id.eadpagamentopage);

        pagina_card = (RelativeLayout) rootView.findViewById(R.id.pagedpag_um);
        pagina_conf = (RelativeLayout) rootView.findViewById(R.id.pagedpag_dois);

        mes = (Spinner) rootView.findViewById(R.id.pagedmes);
        mes.setOnItemSelectedListener(this);

        ano = (Spinner) rootView.findViewById(R.id.pagedano);
        ano.setOnItemSelectedListener(this);

        // The lists are fields of the fragment instance, so this guard stops the entries from
        // being added twice when onCreateView runs again.
        if (lmes.size() == 0) {
            lmes.add(new mkv("", getResources().getString(R.string.smonth)));
            for (int i = 1; i <= 12; i++) {
                // Months are shown zero-padded but keyed unpadded. For example, i=3 gives key "3"
                // and label "03".
                String s = (i < 10) ? "0" + i : String.valueOf(i);
                lmes.add(new mkv(String.valueOf(i), s));
            }
        }
        ArrayAdapter<mkv> ames = new ArrayAdapter<mkv>(getActivity(),
                android.R.layout.simple_spinner_item, lmes);
        ames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mes.setAdapter(ames);

        // Offers the current year and the next three: the loop runs from min up to min+3 because
        // it stops before max.
        int min = Calendar.getInstance().get(Calendar.YEAR);
        int max = min + 4;
        if (lano.size() == 0) {
            lano.add(new mkv("", getResources().getString(R.string.syear)));
            for (int i = min; i < max; i++) {
                lano.add(new mkv(String.valueOf(i), String.valueOf(i)));
            }
        }
        ArrayAdapter<mkv> aano = new ArrayAdapter<mkv>(getActivity(),
                android.R.layout.simple_spinner_item, lano);
        aano.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ano.setAdapter(aano);

        cartao = (EditText) rootView.findViewById(R.id.pagedcartao);
        cvv2 = (EditText) rootView.findViewById(R.id.pagedcvv2);

        cmontante = (TextView) rootView.findViewById(R.id.pagedcmontante);

        cmes = (TextView) rootView.findViewById(R.id.pagedcmes);
        cano = (TextView) rootView.findViewById(R.id.pagedcano);
        ccartao = (TextView) rootView.findViewById(R.id.pagedccartao);

        continuar = (Button) rootView.findViewById(R.id.pagedcontinuar);
        continuar.setOnClickListener(this);
        cancelar = (Button) rootView.findViewById(R.id.pagedcancelar);
        cancelar.setOnClickListener(this);
        dcontinuar = (Button) rootView.findViewById(R.id.pagedpcontinuar);
        dcontinuar.setOnClickListener(this);
        fechar = (Button) rootView.findViewById(R.id.pagedfechar);
        fechar.setOnClickListener(this);

        return rootView;
    }

    void setImage(String urlImagem, NetworkImageView image) {
        ImageLoader mImageLoader = ImgLoader.getInstance(getActivity()).getImageLoader();
        // The stored image path is relative and is appended to conf.URL before Volley loads it.
        image.setImageUrl(conf.URL.concat(urlImagem), mImageLoader);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The same listener serves both spinners, so parent.getId() decides which confirmation
        // label and which key to update. Picking the placeholder sets the key back to empty.
        mkv _mkv = (mkv) parent.getItemAtPosition(position);
        switch (parent.getId()) {
            case R.id.pagedmes:
                cmes.setText(_mkv.value);
                mesCod = _mkv.key;
                break;
            case R.id.pagedano:
                cano.setText(_mkv.value);
                anoCod = _mkv.key;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * With simple_spinner_item the selected view is a TextView. The spinner shows the error by
     * replacing that item's text and colouring it red.
     */
    void setErrorSpinner(Spinner _spinner) {
        TextView errorText = (TextView) _spinner.getSelectedView();
        errorText.setError("");
        errorText.setTextColor(Color.RED);
        errorText.setText(getResources().getString(R.string.eupc));
    }

    /**
     * Only the "CARTAO" page is checked; any other page name passes. Errors are reported in order:
     * card length, then month, then year, then CVV2. Only the first failing field is marked.
     */
    boolean valid(String pagina) {

        if (pagina.equals("CARTAO")) {
            if (cartao.getText().length() != 16)
                cartao.setError(getResources().getString(R.string.eupc));
            else {

                String _card = cartao.getText().toString();
                // Masks the number for the confirmation page. "1234567812345678" becomes "1234
                // **** **** 5678". The mask is set before the spinners and CVV2 are checked, so it
                // updates even when validation later fails.
                _card = _card.substring(0, 4).concat(" **** **** ").concat(_card.substring(12, 16));
                ccartao.setText(_card);

                if (mesCod.length() == 0) {
                    setErrorSpinner(mes);
                } else if (anoCod.length() == 0) {
                    setErrorSpinner(ano);
                } else if (cvv2.getText().length() != 3) {
                    cvv2.setError(getResources().getString(R.string.eupc));
                } else {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    void makerequest() {
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId = settings.getString("userId", "");
        String nome = settings.getString("nome", "");

        ArrayList<mkv> params = new ArrayList<mkv>();

        params.add(new mkv("id_user", userId));
        params.add(new mkv("nome_cliente", nome));
        params.add(new mkv("num_cartao", cartao.getText().toString()));
        params.add(new mkv("mes_val_cartao", mesCod));
        params.add(new mkv("ano_val_cartao", anoCod));
        params.add(new mkv("cvv2_cartao", cvv2.getText().toString()));

        params.add(new mkv("id_temp", id));

        // The amount is copied from the total label, so a display suffix must be removed. "500
        // CVE" becomes "500". The item list is always sent as an empty JSON array.
        String _montante = cmontante.getText().toString().replace(" CVE", "");
        params.add(new mkv("montante", _montante));
        params.add(new mkv("lista", "[]"));

        task = new euAtask(params, wsCall.OPER_EVDO);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A donation still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * The confirmation check comes before the card check on purpose. In the other order, a valid
     * card would switch to the confirmation page and the same click would send the payment at
     * once. Here one click moves forward one step.
     */
    void save() {

        if (pagina_conf.getVisibility() == View.VISIBLE) {
            // Once the request starts, only fechar is left for leaving the page, so the form can't
            // be submitted again.
            fechar.setVisibility(View.VISIBLE);
            cancelar.setVisibility(View.GONE);
            continuar.setVisibility(View.INVISIBLE);
            makerequest();
        }

        if (pagina_card.getVisibility() == View.VISIBLE) {
            if (valid("CARTAO")) {
                continuar.setText(getResources().getString(R.string.pagconfirmar));
                pagina_card.setVisibility(View.GONE);
                pagina_conf.setVisibility(View.VISIBLE);
                progress.setImageResource(R.drawable.progressprogress3);
            }
        }
    }

    void cancel() {

        // Steps back one page per click. The card check comes first for the same reason as in
        // save(): in the other order, leaving confirmation would show the card page and then drop
        // straight back to the details.
        if (pagina_card.getVisibility() == View.VISIBLE) {
            pagina_deta.setVisibility(View.VISIBLE);
            pagina_paga.setVisibility(View.GONE);
            pagina_card.setVisibility(View.GONE);
        }

        if (pagina_conf.getVisibility() == View.VISIBLE) {
            pagina_card.setVisibility(View.VISIBLE);
            pagina_conf.setVisibility(View.GONE);
            progress.setImageResource(R.drawable.progressprogress2);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pagedpcontinuar:
                if (pagina_deta.getVisibility() == View.VISIBLE) {
                    // Going to payment needs a non-empty total, which the options adapter is given
                    // to fill. Otherwise a Snackbar asks the user to choose an amount.
                    if (total.getText().toString().length() > 0) {
                        cmontante.setText(total.getText());
                        pagina_deta.setVisibility(View.GONE);
                        pagina_paga.setVisibility(View.VISIBLE);
                        pagina_card.setVisibility(View.VISIBLE);
                    } else {
                        Snackbar.make(getView(), getResources().getString(R.string.selecionarmonante), Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.pagedcancelar:
                cancel();
                break;
            case R.id.pagedfechar:

                // reset
                continuar.setText(getResources().getString(R.string.pagseguinte));
                continuar.setVisibility(View.VISIBLE);
                pagina_paga.setVisibility(View.GONE);
                pagina_conf.setVisibility(View.GONE);
                pagina_deta.setVisibility(View.VISIBLE);

                cancelar.setVisibility(View.VISIBLE);
                fechar.setVisibility(View.GONE);

                // Clearing the fields and moving both spinners back to their placeholders also
                // resets mesCod and anoCod to empty through onItemSelected. The host activity is
                // then told the flow has finished.
                total.setText("");
                cartao.setText("");
                cvv2.setText("");
                mes.setSelection(0);
                ano.setSelection(0);

                com.onFragFinished("", "", "");
                break;
            case R.id.pagedcontinuar:
                save();
                break;
            default:
                break;
        }

    }

    /**
     * Runs one wsCall SOAP operation with the given mkv parameters and shows its result. The
     * execute() arguments are ignored; everything comes from the constructor.
     */
    class euAtask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;

        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;

        public euAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            this.dialog = new ProgressDialog(getActivity());
            // The dialog can't be cancelled, so it stays up until onPostExecute, or onDestroy,
            // dismisses it.
            dialog.setCancelable(false);
        }

        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        protected String doInBackground(final String... args) {
            try {
                return new wsCall(this.args, methodName).soap(
                        methodName,
                        wsCall.SOAP_ACTION.concat(methodName),
                        wsCall.NAMESPACE);
            } catch (Exception ex) {
                // A failed call returns the exception message as the result. onPostExecute then
                // treats it as a failure reply, or as unparseable JSON.
                return ex.getMessage();
            }
        }

        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The dialog is dismissed before this check, so a fragment that has lost its activity
            // still clears the spinner but shows no result.
            if (getActivity() == null) return;
            // Starts with a generic failure title and message. These stay in place for an empty
            // reply, the host-resolution error text, "error", or a reply whose JSON lacks the
            // expected fields.
            String detls = getResources().getString(R.string.ecom).toUpperCase();
            String titulo = getResources().getString(R.string.fail);
            if (result != null && !result.equals("") &&
                    !result.equals("Unable to resolve host \"www.payments.example\": No address associated with hostname") &&
                    !result.equals("error")) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // A "status" of "true" in any letter case counts as success. Any other value
                    // counts as failure.
                    titulo = (jobj.getString("status").toUpperCase().equals("TRUE")) ?
                            getResources().getString(R.string.sucess) :
                            getResources().getString(R.string.fail);
                    // The server message is split on runs of eight spaces, and each piece is
                    // trimmed and joined. Escaped "\n" sequences then become real line breaks. If
                    // the result object or mensagem is missing, the exception fires before detls
                    // is cleared, so the generic message remains.
                    String[] detailes = jobj.getJSONObject("result").getString("mensagem").split("        ");
                    detls = "";
                    for (String de : detailes)
                        detls = detls.concat(de.trim());
                    detls = detls.replace("\\n", System.getProperty("line.separator"))
                            .toUpperCase();
                } catch (JSONException e) {
                }
            }
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("_msg", detls);
            args.putString("_title", titulo);
            DialogFragment _msgd = new msg();
            _msgd.setArguments(args);
            _msgd.show(fm, "_msg");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // com stays null when the host activity does not implement comunicator. The fechar
            // click calls it without a check.
            com = (comunicator) activity;
        } catch (ClassCastException e) {
            com = null;
        }
    }


}
