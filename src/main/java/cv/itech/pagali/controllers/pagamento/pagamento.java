/*
 * Runs a three-page payment wizard. The first page takes service type, entity, number and amount;
 * the second takes card number, expiry month and year and CVV2; the third confirms the values
 * copied from the first two. Continue and Cancel move between pages by toggling the visibility of
 * the three layouts, and valid checks a page before it is left. Choosing a service type fetches
 * that type's entity list through esAtask. Confirming sends every collected field through rpAtask,
 * which shows the reply in a msg dialog and, on success, appends the transaction to
 * mdashboard.TRANSACAO. Close resets the fields and reports back through the activity's
 * comunicator.
 */
package cv.itech.pagali.controllers.pagamento;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.msg;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.models.mtransation;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pagamento extends Fragment implements
        AdapterView.OnItemSelectedListener,
        View.OnClickListener
{

    Button continuar;
    Button cancelar;
    Button fechar;

    Spinner tiposervico;
    Spinner entidade;
    EditText numero;
    EditText montante;

    Spinner mes;
    Spinner ano;
    EditText cartao;
    EditText cvv2;

    RelativeLayout pagina_pag;
    RelativeLayout pagina_card;
    RelativeLayout pagina_conf;
    ImageView progress;

    /**
     * Entity choices. Index 0 is the empty-key placeholder, and esAtask rebuilds the list whenever
     * a service type is chosen.
     */
    ArrayList<mkv> lentidade = new ArrayList<>();

    ArrayAdapter aentidade;

    /**
     * The month and year lists live in fields, and their size checks in onCreateView fill them
     * only once, so a recreated view does not duplicate their entries.
     */
    ArrayList<mkv> lmes = new ArrayList<>();
    ArrayList<mkv> lano = new ArrayList<>();

    TextView ctservico;
    TextView centidade;
    TextView cnumero;
    TextView cmontante;
    TextView cmes;
    TextView cano;
    TextView ccartao;

    /**
     * These hold the codes of the current spinner choices. An empty code means the placeholder is
     * selected, and valid rejects it. mesCod has no initial value; the month spinner's selection
     * callback sets it.
     */
    String tipoServicoCod = "";
    String mesCod;
    String entidadeCod = "";
    String anoCod = "";


    /**
     * Set in onAttach, and null when the host activity does not implement comunicator.
     */
    comunicator com;
    /**
     * Kept so that onDestroy can dismiss the payment dialog.
     */
    rpAtask _pAtask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.pagamento, container, false);

        progress = (ImageView) rootView.findViewById(R.id.paprogess);

        tiposervico = (Spinner) rootView.findViewById(R.id.pagtiposervico);
        tiposervico.setOnItemSelectedListener(this);

        entidade = (Spinner) rootView.findViewById(R.id.pagentidade);
        entidade.setOnItemSelectedListener(this);

        numero = (EditText) rootView.findViewById(R.id.pagnumero);
        montante = (EditText) rootView.findViewById(R.id.pagmontante);

        mes = (Spinner) rootView.findViewById(R.id.pagmes);
        mes.setOnItemSelectedListener(this);

        ano = (Spinner) rootView.findViewById(R.id.pagano);
        ano.setOnItemSelectedListener(this);

        pagina_pag = (RelativeLayout) rootView.findViewById(R.id.pagpag_um);
        pagina_card = (RelativeLayout) rootView.findViewById(R.id.pagpag_dois);
        pagina_conf = (RelativeLayout) rootView.findViewById(R.id.pagpag_tres);

        ArrayList<mkv> ltiposervico = new ArrayList<mkv>();
        // Each key is the code and each value is the shown label. The RECARGA and SERVICO codes
        // decide which array esAtask reads and which operation makerequest sends.
        ltiposervico.add(new mkv("", getString(R.string.stservice)));
        ltiposervico.add(new mkv("RECARGA", getString(R.string.rebill)));
        ltiposervico.add(new mkv("SERVICO", getString(R.string.service)));
        ArrayAdapter atiposervico = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, ltiposervico);
        atiposervico.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tiposervico.setAdapter(atiposervico);

        lentidade.add(new mkv("", getString(R.string.sentity)));
        aentidade = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, lentidade);
        aentidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        entidade.setAdapter(aentidade);

        if (lmes.size() == 0) {
            lmes.add(new mkv("", getResources().getString(R.string.smonth)));
            for (int i = 1; i <= 12; i++) {
                // The key is the plain month number and the label is zero-padded. For example, i=3
                // gives key "3" and label "03", while i=11 gives "11" for both. The key is what is
                // sent as mes_val_cartao.
                String v = i < 10 ? "0".concat(String.valueOf(i)) : String.valueOf(i);
                lmes.add(new mkv(String.valueOf(i), v));
            }
        }
        ArrayAdapter ames = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, lmes);
        ames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mes.setAdapter(ames);

        Calendar calendario = Calendar.getInstance();
        int anoinicial = calendario.get(Calendar.YEAR);
        int anofinal = anoinicial + 4;
        if (lano.size() == 0) {
            lano.add(new mkv("", getResources().getString(R.string.syear)));
            // anofinal is exclusive, so a current year N gives the entries N, N+1, N+2 and N+3
            // after the placeholder.
            for (int i = anoinicial; i < anofinal; i++)
                lano.add(new mkv(String.valueOf(i), String.valueOf(i)));
        }
        ArrayAdapter aano = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, lano);
        aano.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ano.setAdapter(aano);

        cartao = (EditText) rootView.findViewById(R.id.pagcartao);
        cvv2 = (EditText) rootView.findViewById(R.id.pagcvv2);

        ctservico = (TextView) rootView.findViewById(R.id.pagctiposercico);
        centidade = (TextView) rootView.findViewById(R.id.pagcentidade);
        cnumero = (TextView) rootView.findViewById(R.id.pagcnumero);
        cmontante = (TextView) rootView.findViewById(R.id.pagcmontante);
        cmes = (TextView) rootView.findViewById(R.id.pagcmes);
        cano = (TextView) rootView.findViewById(R.id.pagcano);
        ccartao = (TextView) rootView.findViewById(R.id.pagccartao);

        continuar = (Button) rootView.findViewById(R.id.pagcontinuar);
        continuar.setOnClickListener(this);

        cancelar = (Button) rootView.findViewById(R.id.pagcancelar);
        cancelar.setOnClickListener(this);

        fechar = (Button) rootView.findViewById(R.id.pagfechar);
        fechar.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Every spinner here holds mkv items, so this cast works for all four. The key is the code
        // and the value is the shown text.
        mkv _mkv = (mkv) parent.getItemAtPosition(position);

        switch (parent.getId()) {
            case R.id.pagtiposervico:
                tipoServicoCod = _mkv.key;
                // The placeholder has an empty key, so choosing it fetches nothing and leaves the
                // confirmation text as it was.
                if (tipoServicoCod.length() > 0) {
                    ctservico.setText(_mkv.value);
                    ArrayList<mkv> params = new ArrayList<>();
                    // No parameters are sent. The chosen type only decides which array of the
                    // reply esAtask reads.
                    esAtask _esAtask = new esAtask(params, wsCall.OPER_ENSI, tipoServicoCod);
                    _esAtask.execute();
                }

                break;
            case R.id.pagentidade:
                centidade.setText(_mkv.value);
                entidadeCod = _mkv.key;
                break;
            case R.id.pagmes:
                cmes.setText(_mkv.value);
                mesCod = _mkv.key;
                break;
            case R.id.pagano:
                cano.setText(_mkv.value);
                anoCod = _mkv.key;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Marks the spinner's currently shown row view: it sets an error icon, turns the text red and
     * replaces the label with the error string. The adapter item itself is not changed.
     */
    void setErrorSpinner(Spinner _spinner) {
        TextView errorText = (TextView) _spinner.getSelectedView();
        errorText.setError("");
        errorText.setTextColor(Color.RED);
        errorText.setText(getResources().getString(R.string.eupc));
    }

    /**
     * Checks one page's inputs in order and stops at the first failure, marking only that field.
     * Values that pass are copied into the confirmation page as the checks go. Any page name other
     * than the two handled here skips both blocks and returns true.
     */
    boolean valid(String pagina) {
        if (pagina.equals("PAGAMENTO")) {
            if (tipoServicoCod.length() == 0) {
                setErrorSpinner(tiposervico);
                return false;
            }

            if (entidadeCod.length() == 0) {
                setErrorSpinner(entidade);
                return false;
            }

            if (numero.getText().length() == 0) {
                numero.setError(getResources().getString(R.string.eupc));
                return false;
            } else cnumero.setText(numero.getText().toString());

            if (montante.getText().length() == 0) {
                montante.setError(getResources().getString(R.string.eupc));
                return false;
            } else
                cmontante.setText(montante.getText().toString().concat(" CVE"));
        }

        if (pagina.equals("CARTAO")) {
            // Exactly 16 characters are required. The masked copy keeps the first four and last
            // four, so "1234567812345678" becomes "1234 **** **** 5678".
            if (cartao.getText().length() != 16) {
                cartao.setError(getResources().getString(R.string.eupc));
                return false;
            } else {
                String _card = cartao.getText().toString();
                _card = _card.substring(0, 4).concat(" **** **** ").concat(_card.substring(12, 16));
                ccartao.setText(_card);
            }
            if (mesCod.length() == 0) {
                setErrorSpinner(mes);
                return false;
            }
            if (anoCod.length() == 0) {
                setErrorSpinner(ano);
                return false;
            }

            // CVV2 must be exactly 3 characters.
            if (cvv2.getText().length() != 3) {
                cvv2.setError(getResources().getString(R.string.eupc));
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the call parameters from the saved preferences and the wizard fields, then starts
     * rpAtask. For RECARGA the number goes out as num_carregar with the recharge operation. For
     * any other type it goes out as referencia with the service-payment operation.
     */
    void makerequest() {
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId = settings.getString("userId", "");
        String nome = settings.getString("nome", "");


        String operacao;
        ArrayList<mkv> params = new ArrayList<mkv>();
        params.add(new mkv("id_user", userId));
        params.add(new mkv("nome_cliente", nome));

        if (tipoServicoCod.equals("RECARGA")) {
            params.add(new mkv("num_carregar", numero.getText().toString()));
            operacao = wsCall.OPER_RECH;
        } else {
            params.add(new mkv("referencia", numero.getText().toString()));
            operacao = wsCall.OPER_PASE;
        }


        params.add(new mkv("num_cartao", cartao.getText().toString()));
        params.add(new mkv("mes_val_cartao", mesCod));
        params.add(new mkv("ano_val_cartao", anoCod));
        params.add(new mkv("cvv2_cartao", cvv2.getText().toString()));

        // The amount is read back from the confirmation text, which valid filled from the amount
        // field when the first page was accepted.
        String _montante = cmontante.getText().toString().replace(" CVE", "");

        params.add(new mkv("montante", _montante));
        // The selected entity code is sent under id_temp.
        params.add(new mkv("id_temp", entidadeCod));

        _pAtask = new rpAtask(params, operacao, tipoServicoCod);
        _pAtask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A payment still running would leave its progress dialog on the destroyed activity.
        if (_pAtask != null) _pAtask.dialog.dismiss();
    }

    /**
     * Handles Continue. The pages are tested from last to first so that one click moves forward at
     * most one step. If the order were reversed, a page that had just been shown would be tested
     * in the same click and could be skipped.
     */
    void save() {
        if (pagina_conf.getVisibility() == View.VISIBLE) {//responder a accao de pagamento

            // Continue and Cancel are hidden before the request, so the payment cannot be sent
            // again from this page; only Close remains.
            fechar.setVisibility(View.VISIBLE);
            cancelar.setVisibility(View.GONE);
            continuar.setVisibility(View.GONE);

            makerequest();

        }
        if (pagina_card.getVisibility() == View.VISIBLE) {
            if (valid("CARTAO")) {
                pagina_card.setVisibility(View.GONE);
                pagina_conf.setVisibility(View.VISIBLE);
                progress.setImageResource(R.drawable.progressprogress3);
                continuar.setText(getResources().getString(R.string.pagconfirmar));
            }
        }
        if (pagina_pag.getVisibility() == View.VISIBLE) {
            if (valid("PAGAMENTO")) {
                pagina_pag.setVisibility(View.GONE);
                pagina_card.setVisibility(View.VISIBLE);
                progress.setImageResource(R.drawable.progressprogress2);
            }
        }
    }

    /**
     * Steps back one page and does nothing on the first page. The card page is tested before the
     * confirmation page so that going back from confirmation stops on the card page instead of
     * falling through to the first page in the same click.
     */
    void cancel() {
        if (pagina_card.getVisibility() == View.VISIBLE) {
            pagina_pag.setVisibility(View.VISIBLE);
            pagina_card.setVisibility(View.GONE);
            progress.setImageResource(R.drawable.progressprogress1);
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
            case R.id.pagcontinuar:
                save();
                break;
            case R.id.pagcancelar:
                cancel();
                break;
            case R.id.pagfechar:
                continuar.setText(getResources().getString(R.string.pagseguinte));
                continuar.setVisibility(View.VISIBLE);
                pagina_conf.setVisibility(View.GONE);
                pagina_card.setVisibility(View.GONE);
                pagina_pag.setVisibility(View.VISIBLE);
                progress.setImageResource(R.drawable.progressprogress1);

                cancelar.setVisibility(View.VISIBLE);
                fechar.setVisibility(View.GONE);

                // Resetting the type spinner to its placeholder triggers no entity fetch, because
                // onItemSelected ignores an empty key.
                tiposervico.setSelection(0);
                entidade.setSelection(0);

                numero.setText("");
                montante.setText("");

                cartao.setText("");
                cvv2.setText("");
                mes.setSelection(0);
                ano.setSelection(0);

                // Tells the host activity that the flow has ended, passing three empty strings.
                com.onFragFinished("","","");
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a comunicator leaves com null instead of making the attach fail.
        try {
            this.com = (comunicator) activity;
        } catch (ClassCastException ignored) {
            this.com = null;
        }

    }

    /**
     * Sends the payment call on a background thread, in the same way as the other tasks, but
     * behind a non-cancellable progress dialog. The result is reported to the user in a msg
     * dialog.
     */
    class rpAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;
        String tipoServico;

        public rpAtask(ArrayList<mkv> args, String methodName, String tipoServico) {
            this.args = args;
            this.methodName = methodName;
            this.tipoServico = tipoServico;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getResources().getString(R.string.almgs));
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                return new wsCall(this.args, this.methodName).soap(this.methodName, wsCall.SOAP_ACTION.concat(this.methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // When the fragment is detached there are no resources or fragment manager to show the
            // result with, so the reply is dropped.
            if (getActivity() == null) return;

            // These defaults (failure title, generic message) are shown when the result is
            // rejected or the JSON cannot be read. The dialog always appears while the fragment is
            // attached.
            String detls = getResources().getString(R.string.ecom).toUpperCase();
            String titulo = getResources().getString(R.string.fail);

            if (result != null && !result.equals("") && !result.equals("Unable to resolve host \"www.payhost.example\": No address associated with hostname") && !result.equals("error")) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    String status = jobj.getString("status").toUpperCase();
                    // status is read as a string and upper-cased, so both a JSON boolean true and
                    // the text "true" count as success.
                    if (status.equals("TRUE")) {
                        titulo = getResources().getString(R.string.sucess);

                        JSONObject transacao = jobj.getJSONObject("result").getJSONObject("transacao");
                        // The transaction is appended to the dashboard's shared list only on
                        // success. Its last field is passed as an empty string.
                        mdashboard.TRANSACAO.add(new mtransation(transacao.getString("id_factura"), transacao.getString("entidade"), transacao.getString("montante"), transacao.getString("servico"), transacao.getString("data"), ""));
                    } else
                        titulo = getResources().getString(R.string.fail);

                    // The server message is split on runs of eight spaces, and the trimmed pieces
                    // are joined together. This removes wide padding inside the text, so "A
                    // B" becomes "AB".
                    String[] detailes = jobj.getJSONObject("result").getString("mensagem").split("        ");
                    detls = "";
                    for (String de : detailes)
                        detls = detls.concat(de.trim());

                    // Literal backslash-n sequences in the message become real line breaks before
                    // the text is upper-cased.
                    detls = detls.replace("\\n", System.getProperty("line.separator")).toUpperCase();

                } catch (JSONException ignored) {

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

    /**
     * Fetches the entity list for a service type without showing a progress dialog. It rebuilds
     * lentidade from the "entidades" array for RECARGA or from the "servicos" array for SERVICO.
     */
    class esAtask extends AsyncTask<String, Void, String> {
        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;
        String tipoServico;

        public esAtask(ArrayList<mkv> args, String methodName, String tipoServico) {
            this.args = args;
            this.methodName = methodName;
            this.tipoServico = tipoServico;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                return new wsCall(this.args, this.methodName).soap(this.methodName, wsCall.SOAP_ACTION.concat(this.methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment is detached, the reply is dropped before any view is touched.
            if (getActivity() == null) return;

            if (result != null && !result.equals("") && !result.equals("Unable to resolve host \"www.payhost.example\": No address associated with hostname") && !result.equals("error")) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    JSONArray _entidades = null;
                    // The list is reset to just the placeholder before the arrays are read, so a
                    // reply without the expected array leaves only the placeholder in the data.
                    lentidade.clear();
                    lentidade.add(new mkv("", getString(R.string.sentity)));
                    if (tipoServico == "RECARGA")
                        _entidades = jobj.getJSONArray("entidades");

                    if (tipoServico == "SERVICO")
                        _entidades = jobj.getJSONArray("servicos");

                    // The adapter and the selection are updated only when an array was found.
                    if (_entidades != null) {
                        for (int i = 0; i < _entidades.length(); i++)
                            lentidade.add(new mkv(_entidades.getJSONObject(i).getString("id"), _entidades.getJSONObject(i).getString("entidade")));
                        aentidade.notifyDataSetChanged();
                        // The old choice belongs to the other type's list: back to the placeholder.
                        entidade.setSelection(0);
                        entidadeCod = "";
                    }
                } catch (JSONException ignored) {

                }
            }
        }
    }
}
