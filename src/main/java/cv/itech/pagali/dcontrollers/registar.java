/*
 * A registration dialog that collects a client's name, username, password (twice), email, client
 * type and country, and submits them to a SOAP web service. When the view is created it starts
 * tcAtask, which fetches the client types in the background and fills the first spinner. The
 * country spinner is filled from a fixed list once the activity exists. Spinner choices are stored
 * by onItemSelected in tipoclienteCod and paisCod, which valid checks along with the text fields
 * before save starts reAtask. reAtask shows a blocking progress dialog, parses the JSON reply and
 * opens a msg dialog with a title and details.
 */
package cv.itech.pagali.dcontrollers;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for both spinners and both buttons, and each callback tells the
 * sources apart by view id.
 */
public class registar extends DialogFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    EditText nome, utilizador, senha,senharepetida, email;
    Spinner tipocliente, pais;
    ArrayAdapter atipocliente;

    /**
     * An empty code means no real choice. Each spinner's first entry has key "", so going back to
     * the prompt row makes the form invalid again.
     */
    String tipoclienteCod = "",
            paisCod = "";

    /**
     * atipocliente is built over this same list instance, so tcAtask clears and refills it in
     * place rather than assigning a new list.
     */
    ArrayList<mkv> ltipocliente = new ArrayList<mkv>();
    ArrayList<mkv> lpais = new ArrayList<mkv>();
    /**
     * Holds the most recent registration call so onDestroy can dismiss its progress dialog; it
     * stays null until the first save.
     */
    reAtask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.resgistar, container, false);

        // requestFeature must run before the dialog's content is set, which is why it is called
        // here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are ignored; the cancel button still closes the dialog through
        // dismiss in onClick.
        getDialog().setCanceledOnTouchOutside(false);

        nome = (EditText)rootView.findViewById(R.id.renome);
        utilizador = (EditText)rootView.findViewById(R.id.reutilizador);
        senha = (EditText)rootView.findViewById(R.id.resenha);
        senharepetida = (EditText)rootView.findViewById(R.id.resenharepitida);
        email = (EditText)rootView.findViewById(R.id.reemail);

        tipocliente = (Spinner)rootView.findViewById(R.id.retipocliente); tipocliente.setOnItemSelectedListener(this);
        pais = (Spinner)rootView.findViewById(R.id.repais); pais.setOnItemSelectedListener(this);

        //tipocliente
        atipocliente = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,ltipocliente);
        // The list is still empty at this point, so the client-type spinner shows nothing until
        // tcAtask fills it and notifies this adapter.
        atipocliente.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipocliente.setAdapter(atipocliente);

        Button cancelar = (Button)rootView.findViewById(R.id.recancelar);
        // Only the cancel label is upper-cased in code; the save button keeps its layout text.
        cancelar.setText(getString(R.string.pagcancelar).toUpperCase());
        cancelar.setOnClickListener(this);

        Button gravar = (Button)rootView.findViewById(R.id.regravar);
        gravar.setOnClickListener(this);

        // Started on every view creation; its result goes into ltipocliente, which onPostExecute
        // clears before refilling.
        loadTc();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Position 0 is selected first, so onItemSelected sets paisCod to "" from this prompt
        // entry, and valid rejects the form until a real country is picked. The key of each later
        // entry is what save sends as pais_id.
        lpais.add(new mkv( "" , getResources().getString(R.string.scountry)));
        lpais.add(new mkv("1001", "ABECÁSIA"));
        lpais.add(new mkv("93", "AFEGANISTÃO"));
        lpais.add(new mkv("27", "ÁFRICA DO SUL"));
        lpais.add(new mkv("355", "ALBÂNIA"));
        lpais.add(new mkv("49", "ALEMANHA"));
        lpais.add(new mkv("376", "ANDORRA"));
        lpais.add(new mkv("244", "ANGOLA"));
        lpais.add(new mkv("1264", "ANGUILA"));
        lpais.add(new mkv("1268", "ANTÍGUA E BARBUDA"));
        lpais.add(new mkv("596", "ANTILHAS HOLANDESAS"));
        lpais.add(new mkv("966", "ARÁBIA SAUDITA"));
        lpais.add(new mkv("213", "ARGÉLIA"));
        lpais.add(new mkv("54", "ARGENTINA"));
        lpais.add(new mkv("374", "ARMÉNIA"));
        lpais.add(new mkv("61", "AUSTRÁLIA"));
        lpais.add(new mkv("43", "ÁUSTRIA"));
        lpais.add(new mkv("944", "AZERBAIJÃO"));
        lpais.add(new mkv("1242", "BAHAMAS"));
        lpais.add(new mkv("880", "BANGLADESH"));
        lpais.add(new mkv("1246", "BARBADOS"));
        lpais.add(new mkv("973", "BARÉM"));
        lpais.add(new mkv("32", "BÉLGICA"));
        lpais.add(new mkv("501", "BELIZE"));
        lpais.add(new mkv("229", "BENIM"));
        lpais.add(new mkv("375", "BIELORRÚSSIA"));
        lpais.add(new mkv("591", "BOLÍVIA"));
        lpais.add(new mkv("387", "BÓSNIA E HERZEGOVINA"));
        lpais.add(new mkv("267", "BOTSUANA"));
        lpais.add(new mkv("55", "BRASIL"));
        lpais.add(new mkv("673", "BRUNEI"));
        lpais.add(new mkv("359", "BULGÁRIA"));
        lpais.add(new mkv("226", "BURQUINA FASO"));
        lpais.add(new mkv("257", "BURUNDI"));
        lpais.add(new mkv("975", "BUTÃO"));
        lpais.add(new mkv("238", "CABO VERDE"));
        lpais.add(new mkv("237", "CAMARÕES"));
        lpais.add(new mkv("855", "CAMBOJA"));
        lpais.add(new mkv("11", "CANADÁ"));
        lpais.add(new mkv("71", "CAZAQUISTÃO"));
        lpais.add(new mkv("235", "CHADE"));
        lpais.add(new mkv("56", "CHILE"));
        lpais.add(new mkv("86", "CHINA"));
        lpais.add(new mkv("357", "CHIPRE"));
        lpais.add(new mkv("35723", "CHIPRE DO NORTE"));
        lpais.add(new mkv("57", "COLÔMBIA"));
        lpais.add(new mkv("269", "COMORES"));
        lpais.add(new mkv("243", "CONGO-QUINCHASA"));
        lpais.add(new mkv("850", "COREIA DO NORTE"));
        lpais.add(new mkv("82", "COREIA DO SUL"));
        lpais.add(new mkv("225", "COSTA DO MARFIM"));
        lpais.add(new mkv("506", "COSTA RICA"));
        lpais.add(new mkv("385", "CROÁCIA"));
        lpais.add(new mkv("53", "CUBA"));
        lpais.add(new mkv("45", "DINAMARCA"));
        lpais.add(new mkv("2531", "DJIBUTI"));
        lpais.add(new mkv("1767", "DOMINICA"));
        lpais.add(new mkv("20", "EGIPTO"));
        lpais.add(new mkv("971", "EMIRADOS ÁRABES UNIDOS"));
        lpais.add(new mkv("593", "EQUADOR"));
        lpais.add(new mkv("291", "ERITREIA"));
        lpais.add(new mkv("421", "ESLOVÁQUIA"));
        lpais.add(new mkv("386", "ESLOVÉNIA"));
        lpais.add(new mkv("34", "ESPANHA"));
        lpais.add(new mkv("12", "ESTADOS UNIDOS"));
        lpais.add(new mkv("372", "ESTÓNIA"));
        lpais.add(new mkv("251", "ETIÓPIA"));
        lpais.add(new mkv("679", "FIJI"));
        lpais.add(new mkv("63", "FILIPINAS"));
        lpais.add(new mkv("358", "FINLÂNDIA"));
        lpais.add(new mkv("33", "FRANÇA"));
        lpais.add(new mkv("241", "GABÃO"));
        lpais.add(new mkv("220", "GÂMBIA"));
        lpais.add(new mkv("233", "GANA"));
        lpais.add(new mkv("995", "GEÓRGIA"));
        lpais.add(new mkv("350", "GIBRALTAR"));
        lpais.add(new mkv("1473", "GRANADA"));
        lpais.add(new mkv("30", "GRÉCIA"));
        lpais.add(new mkv("299", "GRONELâNDIA"));
        lpais.add(new mkv("590", "GUADALUPE"));
        lpais.add(new mkv("671", "GUAM"));
        lpais.add(new mkv("502", "GUATEMALA"));
        lpais.add(new mkv("592", "GUIANA"));
        lpais.add(new mkv("240", "GUINÉ EQUATORIAL"));
        lpais.add(new mkv("245", "GUINÉ-BISSAU"));
        lpais.add(new mkv("224", "GUINÉ-CONAKRY"));
        lpais.add(new mkv("509", "HAITI"));
        lpais.add(new mkv("31", "HOLANDA"));
        lpais.add(new mkv("504", "HONDURAS"));
        lpais.add(new mkv("36", "HUNGRIA"));
        lpais.add(new mkv("967", "IÉMEN"));
        lpais.add(new mkv("1441", "ILHAS BERMUDAS"));
        lpais.add(new mkv("298", "ILHAS FAROé "));
        lpais.add(new mkv("692", "ILHAS MARSHALL"));
        lpais.add(new mkv("677", "ILHAS SALOMÃO"));
        lpais.add(new mkv("91", "ÍNDIA"));
        lpais.add(new mkv("62", "INDONÉSIA"));
        lpais.add(new mkv("98", "IRÃO"));
        lpais.add(new mkv("964", "IRAQUE"));
        lpais.add(new mkv("353", "IRLANDA"));
        lpais.add(new mkv("354", "ISLÂNDIA"));
        lpais.add(new mkv("972", "ISRAEL"));
        lpais.add(new mkv("391", "ITÁLIA"));
        lpais.add(new mkv("1876", "JAMAICA"));
        lpais.add(new mkv("81", "JAPÃO"));
        lpais.add(new mkv("962", "JORDÂNIA"));
        lpais.add(new mkv("381", "JUGOSLAVIA"));
        lpais.add(new mkv("686", "KIRIBATI"));
        lpais.add(new mkv("1002", "KOSOVO"));
        lpais.add(new mkv("965", "KUWAIT"));
        lpais.add(new mkv("856", "LAUS"));
        lpais.add(new mkv("266", "LESOTO"));
        lpais.add(new mkv("371", "LETÓNIA"));
        lpais.add(new mkv("961", "LÍBANO"));
        lpais.add(new mkv("231", "LIBÉRIA"));
        lpais.add(new mkv("218", "LÍBIA"));
        lpais.add(new mkv("423", "LIECHTENSTEIN"));
        lpais.add(new mkv("370", "LITUÂNIA"));
        lpais.add(new mkv("352", "LUXEMBURGO"));
        lpais.add(new mkv("853", "MACEDÓNIA"));
        lpais.add(new mkv("261", "MADAGÁSCAR"));
        lpais.add(new mkv("60", "MALÁSIA"));
        lpais.add(new mkv("265", "MALAWI"));
        lpais.add(new mkv("960", "MALDIVAS"));
        lpais.add(new mkv("223", "MALI"));
        lpais.add(new mkv("356", "MALTA"));
        lpais.add(new mkv("212", "MARROCOS"));
        lpais.add(new mkv("230", "MAURÍCIA"));
        lpais.add(new mkv("222", "MAURITÂNIA"));
        lpais.add(new mkv("52", "MÉXICO"));
        lpais.add(new mkv("95", "MIANMAR"));
        lpais.add(new mkv("691", "MICRONÉSIA"));
        lpais.add(new mkv("258", "MOÇAMBIQUE"));
        lpais.add(new mkv("373", "MOLDÁVIA"));
        lpais.add(new mkv("377", "MÓNACO"));
        lpais.add(new mkv("876", "MONGÓLIA"));
        lpais.add(new mkv("1664", "MONTENEGRO"));
        lpais.add(new mkv("1003", "NAGORNO-CARABAQUE"));
        lpais.add(new mkv("264", "NAMÍBIA"));
        lpais.add(new mkv("674", "NAURU"));
        lpais.add(new mkv("977", "NEPAL"));
        lpais.add(new mkv("505", "NICARÁGUA"));
        lpais.add(new mkv("227", "NÍGER"));
        lpais.add(new mkv("234", "NIGÉRIA"));
        lpais.add(new mkv("683", "NIUE"));
        lpais.add(new mkv("47", "NORUEGA"));
        lpais.add(new mkv("687", "NOVA CALEDONIA"));
        lpais.add(new mkv("64", "NOVA ZELÂNDIA"));
        lpais.add(new mkv("968", "OMÃ"));
        lpais.add(new mkv("1004", "OSSÉTIA DO SUL"));
        lpais.add(new mkv("680", "PALAU"));
        lpais.add(new mkv("970", "PALESTINA"));
        lpais.add(new mkv("507", "PANAMÁ"));
        lpais.add(new mkv("675", "PAPUA-NOVA GUINÉ"));
        lpais.add(new mkv("92", "PAQUISTÃO"));
        lpais.add(new mkv("595", "PARAGUAI"));
        lpais.add(new mkv("51", "PERU"));
        lpais.add(new mkv("689", "POLINéSIA FRANCESA"));
        lpais.add(new mkv("48", "POLÓNIA"));
        lpais.add(new mkv("1787", "PORTO RICO"));
        lpais.add(new mkv("351", "PORTUGAL"));
        lpais.add(new mkv("974", "QATAR"));
        lpais.add(new mkv("2532", "QUÉNIA"));
        lpais.add(new mkv("996", "QUIRGUISTÃO"));
        lpais.add(new mkv("44","Reino Unido"));
        lpais.add(new mkv("236", "REPÚBLICA CENTRO-AFRICANA"));
        lpais.add(new mkv("420", "REPÚBLICA CHECA"));
        lpais.add(new mkv("242", "REPÚBLICA DO CONGO"));
        lpais.add(new mkv("1809", "REPÚBLICA DOMINICANA"));
        lpais.add(new mkv("262", "REUNIãO"));
        lpais.add(new mkv("40", "ROMÉNIA"));
        lpais.add(new mkv("250", "RUANDA"));
        lpais.add(new mkv("72", "RÚSSIA"));
        lpais.add(new mkv("1005", "SAARA OCIDENTAL"));
        lpais.add(new mkv("503", "SALVADOR"));
        lpais.add(new mkv("684", "SAMOA"));
        lpais.add(new mkv("1758", "SANTA LÚCIA"));
        lpais.add(new mkv("1869", "SÃO CRISTÓVÃO E NEVES"));
        lpais.add(new mkv("378", "SÃO MARINHO"));
        lpais.add(new mkv("239", "SÃO TOMÉ E PRÍNCIPE"));
        lpais.add(new mkv("1789", "SÃO VICENTE E GRANADINAS"));
        lpais.add(new mkv("221", "SENEGAL"));
        lpais.add(new mkv("232", "SERRA LEOA"));
        lpais.add(new mkv("281", "SÉRVIA"));
        lpais.add(new mkv("248", "SEYCHELLES"));
        lpais.add(new mkv("65", "SINGAPURA"));
        lpais.add(new mkv("963", "SÍRIA"));
        lpais.add(new mkv("252", "SOMÁLIA"));
        lpais.add(new mkv("685", "SOMALILÂNDIA"));
        lpais.add(new mkv("94", "SRI LANKA"));
        lpais.add(new mkv("508", "ST. pierre E MIQUELON"));
        lpais.add(new mkv("268", "SUAZILÂNDIA"));
        lpais.add(new mkv("249", "SUDÃO"));
        lpais.add(new mkv("46", "SUÉCIA"));
        lpais.add(new mkv("41", "SUÍÇA"));
        lpais.add(new mkv("597", "SURINAME"));
        lpais.add(new mkv("992", "TADJIQUISTÃO"));
        lpais.add(new mkv("66", "TAILÂNDIA"));
        lpais.add(new mkv("886", "TAIWAN"));
        lpais.add(new mkv("255", "TANZÂNIA"));
        lpais.add(new mkv("670", "TIMOR-LESTE"));
        lpais.add(new mkv("228", "TOGO"));
        lpais.add(new mkv("690", "TOKELAU"));
        lpais.add(new mkv("676", "TONGA"));
        lpais.add(new mkv("1006", "TRANSNÍSTRIA"));
        lpais.add(new mkv("1868", "TRINDADE E TOBAGO"));
        lpais.add(new mkv("216", "TUNÍSIA"));
        lpais.add(new mkv("993", "TURCOMENISTÃO"));
        lpais.add(new mkv("90", "TURQUIA"));
        lpais.add(new mkv("688", "TUVALU"));
        lpais.add(new mkv("380", "UCRÂNIA"));
        lpais.add(new mkv("256", "UGANDA"));
        lpais.add(new mkv("598", "URUGUAI"));
        lpais.add(new mkv("998", "UZBEQUISTÃO"));
        lpais.add(new mkv("678", "VANUATU"));
        lpais.add(new mkv("392", "VATICANO"));
        lpais.add(new mkv("58", "VENEZUELA"));
        lpais.add(new mkv("84", "VIETNAME"));
        lpais.add(new mkv("681", "WALLIS E FUTUNA"));
        lpais.add(new mkv("260", "ZÂMBIA"));
        lpais.add(new mkv("263", "ZIMBABWE"));

        // The adapter is attached only after the whole list is built, so the spinner never shows a
        // partial list.
        ArrayAdapter apais = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,lpais);
        apais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pais.setAdapter(apais);
    }

    /**
     * Marks the item view the spinner is showing: the empty error sets the error indicator, and
     * the text turns red and is replaced by the eupc message. The selection itself is unchanged,
     * so picking another item redraws the view normally.
     */
    void setErrorSpinner(Spinner _spinner){
        TextView errorText = (TextView)_spinner.getSelectedView();
        // A spinner whose list failed to load has no selected view to mark.
        if (errorText == null) {
            return;
        }
        errorText.setError("");
        errorText.setTextColor(Color.RED);//just to highlight that this is an error
        errorText.setText(getResources().getString(R.string.eupc));
    }

    /**
     * Checks fields in screen order and flags only the first empty one, or a repeated password
     * that differs. Otherwise only emptiness is tested here.
     */
    boolean valid(){
        // Because this is an else-if chain, a form with both the name and the country empty flags
        // only the name, as the name is checked first.
        boolean isValid = false;
        if(tipoclienteCod.length()==0){
            setErrorSpinner(tipocliente);
        }else if(nome.getText().toString().length()==0){
            nome.setError(getResources().getString(R.string.eupc));
        }else if(paisCod.length()==0){
            setErrorSpinner(pais);
        }else if(utilizador.getText().toString().length()==0){
            utilizador.setError(getResources().getString(R.string.eupc));
        }else if(senha.getText().toString().length()==0){
            senha.setError(getResources().getString(R.string.eupc));
        }else if(senharepetida.getText().toString().length()==0){
            senharepetida.setError(getResources().getString(R.string.eupc));
        }else if(!senharepetida.getText().toString().equals(senha.getText().toString())){
            senharepetida.setError(getResources().getString(R.string.eupd));
        }else if(email.getText().toString().length()==0){
            email.setError(getResources().getString(R.string.eupc));
        }else{isValid=true;}

        return isValid;
    }

    /**
     * The client-type request sends no parameters, only the OPER_INRE operation name.
     */
    void loadTc(){
        ArrayList<mkv> params = new ArrayList<mkv>();
        new tcAtask(params, wsCall.OPER_INRE).execute();
    }

    /**
     * When valid fails, nothing is sent; the user sees only the error valid placed on the first
     * bad field.
     */
    void save(){
        if(valid()){
            ArrayList<mkv> params = new ArrayList<mkv>();
            // The keys username, password, pais_id, tp_cli_id, nome and email are the parameter
            // names the service call receives; the two spinner codes come from the fields set in
            // onItemSelected.
            params.add(new mkv("username", utilizador.getText().toString()));
            params.add(new mkv("password", senha.getText().toString()));
            params.add(new mkv("pais_id", paisCod));
            params.add(new mkv("tp_cli_id", tipoclienteCod));
            params.add(new mkv("nome", nome.getText().toString()));
            params.add(new mkv("email", email.getText().toString()));
            // Each save replaces task, so onDestroy can only reach the dialog of the latest call.
            task = new reAtask(params, wsCall.OPER_RECL);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A call still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        // Both adapters hold mkv items, so the cast is valid for either spinner. Choosing position
        // 0 stores the empty prompt key.
        mkv _mkv = (mkv) parent.getItemAtPosition(position);
        switch(parent.getId()){
            case R.id.retipocliente:   tipoclienteCod = _mkv.key;  break;
            case R.id.repais:   paisCod = _mkv.key;  break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent){}

    @Override
    public void onClick(View v){
        switch (v.getId()){
            // Cancel closes the dialog without sending anything; save runs validation first and
            // calls the service only if it passes.
            case R.id.recancelar: dismiss(); break;
            case R.id.regravar: save(); break;
        }
    }

    /**
     * The constructor runs on the caller's thread, here the UI thread in save, and binds the
     * progress dialog to the current activity. setCancelable(false) keeps back from closing it
     * while the call runs.
     */
    class reAtask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;

        public reAtask(ArrayList<mkv> args, String methodName){
            this.args = args;
            this.methodName = methodName;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute(){
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params){
            String _result;
            try {
                wsCall webService = new wsCall(args, methodName);
                _result = webService.soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                // A thrown exception becomes its message, so onPostExecute receives either the
                // service reply or error text; a null message is caught by the null check there.
                _result = ex.getMessage();
            }
            return _result;
        }

        @Override
        protected void onPostExecute(String result){
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A fragment detached while the call ran (e.g. by a rotation) has nowhere to show it.
            if (!isAdded()) {
                return;
            }
            // These defaults, a communication-error detail and the fail title, are what the user
            // sees when the result is null, empty, "error" or one specific host-resolution
            // message.
            String detls = getResources().getString(R.string.ecom).toUpperCase();
            String titulo = getResources().getString(R.string.fail);

            // Any other text, including an exception message, is parsed as JSON.
            if ((result != null) && (!result.equals("")) && (!result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname")) && (!result.equals("error"))) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    // The status is upper-cased before comparing, so "true" and "True" both count
                    // as success, and any other value takes the failure branch. On success, the
                    // result field is shown as plain text.
                    if (jobj.getString("status").toUpperCase().equals("TRUE")) {
                        titulo = getResources().getString(R.string.sucess);
                        detls = "";
                        detls = jobj.getString("result");
                    } else { //false
                        titulo = getResources().getString(R.string.fail);
                        // On failure, result must be an array of strings. If it is not, the
                        // JSONException leaves detls at the communication-error default.
                        JSONArray errorinfo = jobj.getJSONArray("result");
                        if (errorinfo != null) {
                            detls = "";
                            for (int i = 0; i < errorinfo.length(); i++) {
                                // For errors ["a","b"], the loop builds "a, b, ", and the trim
                                // below leaves "a, b". An empty array gives "", which the length
                                // check leaves alone.
                                detls = detls.concat(errorinfo.getString(i).concat(", "));
                            }
                            // drop the trailing ", "
                            if (detls.length() >= 2) {
                                detls = detls.substring(0, detls.length() - 2);
                            }
                        }
                    }
                    // The two-character sequence backslash-n in the reply becomes a real line
                    // break, and the text is upper-cased. This runs for both the success and the
                    // failure text.
                    detls = detls.replace("\\n", System.getProperty("line.separator")).toUpperCase();
                } catch (JSONException e) {
                }
            }

            // The message dialog is shown through the activity's support fragment manager with the
            // text under _msg and the title under _title. The isAdded check above ensures
            // getActivity is not null here.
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
     * Unlike reAtask, this task shows no progress dialog and reports nothing to the user. On
     * failure, the client-type spinner simply stays as it was.
     */
    class tcAtask extends AsyncTask<String, Void, String> {
        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;

        public tcAtask(ArrayList<mkv> args, String methodName){
            this.args = args;
            this.methodName = methodName;
        }

        @Override
        protected void onPreExecute(){
        }

        @Override
        protected String doInBackground(String... params){
            String _result = "";
            try {
                wsCall webService = new wsCall(args, methodName);
                _result = webService.soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                _result = ex.getMessage();
            }
            return _result;
        }

        @Override
        protected void onPostExecute(String result){
            // If this check or the parsing below fails on the first load, ltipocliente stays empty
            // and tipoclienteCod stays "". valid then stops at its first check, and
            // setErrorSpinner returns because the spinner has no selected view.
            if((result!=null)&&(!result.equals(""))&&(!result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname"))&&(!result.equals("error"))){
                try{
                    // The reply must be an object holding a TPSCLI array whose elements have ID
                    // and DESIG fields. ID becomes the key sent as tp_cli_id, and DESIG becomes
                    // the displayed text.
                    JSONArray _tcliente = new JSONObject(result).getJSONArray("TPSCLI");
                    // The list is cleared before refilling so a repeated load does not duplicate
                    // entries. The prompt row with key "" is put back at position 0.
                    ltipocliente.clear();
                    ltipocliente.add(new mkv( "" ,getString(R.string.sclienttype)));
                    if (_tcliente!=null){
                        for (int i=0; i<_tcliente.length(); i++){
                            // If one element lacks ID or DESIG, the loop stops with the exception.
                            // The rows added before it stay in the list, but the adapter is not
                            // notified of them.
                            ltipocliente.add(new mkv(_tcliente.getJSONObject(i).getString("ID"),_tcliente.getJSONObject(i).getString("DESIG")));
                        }
                        // Called only after every row is added, so the spinner redraws once with
                        // the full list.
                        atipocliente.notifyDataSetChanged();
                    }
                }catch(JSONException e){}
            }
        }
    }
}
