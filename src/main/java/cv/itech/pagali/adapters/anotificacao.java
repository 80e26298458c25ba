package cv.itech.pagali.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.models.mnotificacao;

import java.util.ArrayList;

/**
 * Notification list that reuses the tiketcomprado item layout. Emissor goes into the title view,
 * and the price view is not set by this adapter.
 */
public class anotificacao extends RecyclerView.Adapter<anotificacao.ViewHolder> {
    public ArrayList<mnotificacao> _dados;
    Context context;

    public anotificacao(ArrayList<mnotificacao> meusDados, Context c) {
        _dados = meusDados;
        this.context=c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tiketcompradoitem, parent, false);
        ViewHolder vh = new ViewHolder(v, _dados);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder._title.setText(_dados.get(position).emissor);
        holder._description.setText(_dados.get(position).descricao);
        holder._data.setText(_dados.get(position).data);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return _dados.size();
    }

    /**
     * Finds all four views of the shared layout. No click handling is attached here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView _title;
        public TextView _description;
        public TextView _data;
        public TextView _preco;

        ArrayList<mnotificacao> _dados;
        public ViewHolder(View v, ArrayList<mnotificacao> _c) {
            super(v);
            _title = (TextView) v.findViewById(R.id.tctitulo);
            _description = (TextView) v.findViewById(R.id.tcdescicao);
            _data = (TextView) v.findViewById(R.id.tcdata);
            _preco = (TextView) v.findViewById(R.id.tcpreco);

            this._dados=_c;
        }


    }
}
