/*
 * Shows a search dialog where the user picks an entity from a spinner plus a start and end date,
 * then hands the three values to the target fragment through comunicator. On creation it seeds the
 * spinner with a placeholder entry and starts a background web-service call whose JSON reply
 * refills the entity list. The two date fields are static so the nested date picker, which only
 * receives a view id in its arguments, can write the chosen date into whichever field matches.
 * Gaining focus on a date field opens the picker, and the search button checks that both dates are
 * filled before returning the values.
 */
package cv.itech.pagali.dcontrollers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import cv.itech.pagali.R;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pesquisa extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener{
    /**
     * Static and shared with DatePickerFragment; each new dialog replaces them in onCreateView.
     */
    static EditText dataInicio = null;
    static EditText dataFim = null;

    Spinner entidade = null;

    /**
     * Key of the selected entity; stays empty while the placeholder entry is selected.
     */
    String entidadeVal = "";

    ArrayList<mkv> lentidade = new ArrayList();
    ArrayAdapter aentidade;

    comunicator con;
    esAtask task;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contacorrentepesquisa, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        entidade = (Spinner) rootView.findViewById( R.id.ccentidade);
        dataInicio= (EditText) rootView.findViewById(R.id.ccdinicio);
        dataFim = (EditText) rootView.findViewById(R.id.ccdfim);

        Button _search = (Button) rootView.findViewById(R.id.ccpesquisa);
        _search.setOnClickListener(this);

        Button _cancelar = (Button) rootView.findViewById(R.id.cccancel);
        _cancelar.setOnClickListener(this);
        _cancelar.setText(getString(R.string.pagcancelar).toUpperCase());

        entidade.setOnItemSelectedListener(this);
        dataInicio.setOnFocusChangeListener(this);
        dataFim.setOnFocusChangeListener(this);

        // Placeholder at index 0 with an empty key, so the spinner has a choice before the list
        // arrives and selecting it yields an empty entidadeVal.
        lentidade.add(new mkv( "", getString(R.string.sentity)));
        aentidade = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, lentidade);
        aentidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        entidade.setAdapter(aentidade);

        ArrayList<mkv> params = new ArrayList();
        // No parameters are sent; the reply is expected to hold an entidades array, parsed in
        // onPostExecute.
        task = new esAtask(params, wsCall.OPER_ENSI);
        task.execute();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A call still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment must implement comunicator or this cast throws; with no target set,
        // con is null and search results are never delivered.
        con = (comunicator) getTargetFragment();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only gaining focus opens the picker, so leaving the field does not reopen it.
        if (b) {
            switch (view.getId()) {
                case R.id.ccdinicio:
                    callPiker(dataInicio);
                    break;
                case R.id.ccdfim:
                    callPiker(dataFim);
                    break;
            }
        }
    }

    void callPiker(EditText ed) {
        DialogFragment dpiker = new DatePickerFragment();
        Bundle args = new Bundle();
        // Passes the field's view id, which onDateSet compares against the two static fields to
        // choose where to write.
        args.putInt("_ID",ed.getId());
        dpiker.setArguments(args);
        dpiker.show(getActivity().getSupportFragmentManager(), "datePicker");
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cccancel:
                dismiss();
                break;
            case R.id.ccpesquisa:
                // Values go back only when both dates are filled and a target exists; without a
                // target the dialog stays open.
                if(search()) {
                    if (con != null) {
                        con.onFragFinished(entidadeVal, dataInicio.getText().toString(), dataFim.getText().toString());
                        dismiss();
                    }
                }
                break;
        }
    }

    boolean search(){
        // Checks the start date first and stops there if it is empty, so the end date's error
        // appears only once the start date is filled; a field that passes has its error cleared.
        boolean result = false;
        if(dataInicio.getText().length() == 0){
            dataInicio.setError(getResources().getString(R.string.eupc));
        }else{
            dataInicio.setError(null);
            if(dataFim.getText().length() == 0){
                dataFim.setError(getResources().getString(R.string.eupc));
            }else {
                dataFim.setError(null);
                result = true;
            }

        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Items are mkv entries, so the key holds the entity id sent by the service or the empty
        // placeholder key.
        mkv _mkv = (mkv) adapterView.getItemAtPosition(i);
        switch (adapterView.getId()){
            case R.id.ccentidade:
                entidadeVal = _mkv.key;
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }


    class esAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        private ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;
        String result;

        public esAtask(ArrayList<mkv> args, String method) {
            this.args = args;
            this.methodName = method;
            // The progress dialog is built from getActivity() in the constructor, so the task must
            // be created while the fragment is attached.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                wsCall _scall = new wsCall(args, methodName);
                result = _scall.soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception e) {
                // A failure becomes the exception's message, which onPostExecute then filters like
                // any other reply; a null message ends up as a null result and is ignored.
                return e.getMessage();
            }

            return result;
        }

        @Override

        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A fragment detached while the call ran (e.g. by a rotation) has nowhere to show it.
            if (!isAdded()) {
                return;
            }

            if (result != null) {
                // Skips empty replies, the literal error, and the host-resolution message an
                // unreachable server produces, so only other text is parsed as JSON.
                if (!result.equals("") && result != null && !result.equals("Unable to resolve host \"www.host.example\": No address associated with hostname") && !result.equals("error")) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        JSONArray entidades = jobj.getJSONArray("entidades");

                        // The list is rebuilt from scratch with the placeholder first, so index 0
                        // keeps its empty key; a reply of
                        // {"entidades":[{"id":"7","entidade":"X"}]} yields two items.
                        lentidade.clear();
                        lentidade.add(new mkv("", getString(R.string.sentity)));

                        for(int i = 0; i < entidades.length(); i++){
                            lentidade.add(new mkv(entidades.getJSONObject(i).getString("id"),
                                            entidades.getJSONObject(i).getString("entidade")));
                        }
                        aentidade.notifyDataSetChanged();
                    }catch (JSONException ex){}
                }
            }
        }
    }

    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The id stored by callPiker identifies which date field opened this picker.
            int _ID = getArguments().getInt("_ID");
            // The picker reports months starting at 0
            month++;
            // Formats as year-month-day with a two-digit month and day: month index 2 becomes 3
            // and prints 03, day 5 prints 05, day 12 prints 12.
            if (dataInicio.getId() == _ID) {
                dataInicio.setText(
                        new StringBuilder().append(year)
                                .append("-")
                                .append((month < 10) ? "0" + month : month)
                                .append("-")
                                .append((day < 10) ? "0" + day : day)
                );
            }
            // Checked separately rather than with else; the two fields have distinct ids, so at
            // most one matches.
            if (dataFim.getId() == _ID) {
                dataFim.setText(
                        new StringBuilder().append(year)
                                .append("-")
                                .append((month < 10) ? "0" + month : month)
                                .append("-")
                                .append((day < 10) ? "0" + day : day)
                );
            }
        }
    }

}
