package cv.itech.pagali.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.models.mccorrente;

import java.util.ArrayList;

/**
 * Adapter for current-account rows showing entity, balance, credit and debit. The list is held by
 * reference, so caller changes appear after a notify call.
 */
public class acontacorrente extends RecyclerView.Adapter<acontacorrente.ViewHolder> {
    public ArrayList<mccorrente> _dados;

    public acontacorrente(ArrayList<mccorrente> meusDados) {
        _dados = meusDados;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contacorrenteitem, parent, false);
        ViewHolder vh = new ViewHolder(v, _dados);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder._entidade.setText(_dados.get(position).entidade);

        // The balance is appended straight after the label with no space or currency, e.g. saldo
        // "1500" shows "Saldo :1500".
        holder._saldo.setText("Saldo :".concat(_dados.get(position).saldo));
        // An empty credit string is shown as "0", so the row reads "0 CVE" rather than " CVE". A
        // null value would throw here.
        String _cre=(_dados.get(position).cretido.length()==0) ? "0" : _dados.get(position).cretido;

        holder._credito.setText(_cre.concat(" CVE"));

        // Same rule for debit: an empty string becomes "0", e.g. "" shows "0 CVE" and "300" shows
        // "300 CVE".
        String _deb=(_dados.get(position).debito.length()==0) ? "0" : _dados.get(position).debito;

        holder._debito.setText(_deb.concat(" CVE"));
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return _dados.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView _entidade;
        public TextView _saldo;
        public TextView _credito;
        public TextView _debito;
        ArrayList<mccorrente> _dados;
        public ViewHolder(View v,ArrayList<mccorrente> _cs) {
            super(v);
            _entidade = (TextView) v.findViewById(R.id.ccentidade);
            _saldo = (TextView) v.findViewById(R.id.ccsaldo);
            _credito = (TextView) v.findViewById(R.id.ccvcredito);
            _debito = (TextView) v.findViewById(R.id.ccvdebito);
            this._dados = _cs;

        }


    }
}
