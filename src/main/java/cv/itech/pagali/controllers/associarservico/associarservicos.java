/*
 * Lists the documents the user has linked, taken from the static mdocs.LISTA. When that list is
 * empty, it is first filled from the "documentos" JSON string in shared preferences. If there is
 * still nothing, a "no service" card is shown instead of the list. The floating button opens
 * associarservicosform with this fragment as its target. The form calls onFragFinished back, and
 * that call builds the adapter if needed and refreshes the list.
 */
package cv.itech.pagali.controllers.associarservico;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.aservicoassociado;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.models.mdocs;
import cv.itech.pagali.models.mkv;

import org.json.JSONArray;
import org.json.JSONException;

public class associarservicos extends Fragment implements View.OnClickListener,comunicator {
    CardView _msg;
    ListView _servicos;
    FloatingActionButton _asshowform;
    aservicoassociado _aservicoassociado=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.associarservicoindex, container, false);
        _servicos=(ListView)view.findViewById(R.id.las);
        _asshowform=(FloatingActionButton)view.findViewById(R.id.asshowform);
        _msg=(CardView)view.findViewById(R.id.tnoservice);

        //REFRESH DOCUMENTOS
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String _sdocumentos = sharedPrefs.getString("documentos", "");
        if(_sdocumentos.length()>0 && mdocs.LISTA.size()==0) {
            JSONArray _ajdocumentos;
            try {
                _ajdocumentos = new JSONArray(_sdocumentos);
                for (int i = 0; i < _ajdocumentos.length(); i++) {
                    // Each entry stores the document type id as its key and the document number as
                    // its value.
                    mdocs.LISTA.add(new mkv(_ajdocumentos.getJSONObject(i).get("DOC_TP_ID").toString(), _ajdocumentos.getJSONObject(i).get("NUMERO").toString()));
                }
            }catch (JSONException e){}
        }

        if(mdocs.LISTA.size()>0){//verifica se existem serviços
            _msg.setVisibility(View.GONE);
            _servicos.setVisibility(View.VISIBLE);
            // The adapter wraps mdocs.LISTA itself, so rows the form appends later appear after
            // notifyDataSetChanged.
            _aservicoassociado =new aservicoassociado(getActivity(), R.layout.associarservicoitem,mdocs.LISTA,"SERVICOS");
            _servicos.setAdapter(_aservicoassociado);//adiciona lista de documentos
            _aservicoassociado.notifyDataSetChanged();
        }else{
            // On this path _aservicoassociado stays null, and onFragFinished checks for that
            // before creating one.
            _msg.setVisibility(View.VISIBLE);
            _servicos.setVisibility(View.GONE);
        }
        _asshowform.setOnClickListener(this);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.asshowform:
                FragmentManager fm = getFragmentManager();
                DialogFragment _form =new associarservicosform();
                // The target fragment gives the form a way back to this list.
                _form.setTargetFragment(this, 0);
                _form.show(fm, "_form");break;
        }
    }

    /**
     * The arguments are ignored. This only redraws the list from the shared mdocs.LISTA, which the
     * form appends to on success; a list that was empty gets its adapter here.
     */
    @Override
    public void onFragFinished(String entidade, String dataInicio, String dataFim) {
        if(_aservicoassociado==null && mdocs.LISTA.size()>0){
            _msg.setVisibility(View.GONE);
            _servicos.setVisibility(View.VISIBLE);
            _aservicoassociado =new aservicoassociado(getActivity(), R.layout.associarservicoitem,mdocs.LISTA,"SERVICOS");
            _servicos.setAdapter(_aservicoassociado);
        }
        if(_aservicoassociado!=null)_aservicoassociado.notifyDataSetChanged();
    }
}
