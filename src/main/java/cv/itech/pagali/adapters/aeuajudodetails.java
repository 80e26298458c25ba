/*
 * Lists donation options as description and price rows and lets the user pick one. A tap on a row
 * marks that option active, writes its price into the total TextView supplied by the caller and
 * asks the adapter to redraw every row. During that redraw the active row is painted roxo and bold
 * and the others cinza and normal. The flag is then cleared as soon as the row is drawn, so the
 * highlight holds only until that row is bound again.
 */
package cv.itech.pagali.adapters;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.models.meuajudoopcao;

import java.util.ArrayList;

public class aeuajudodetails extends RecyclerView.Adapter<aeuajudodetails.ViewHolder> {
    public ArrayList<meuajudoopcao> _dados;
    FragmentManager _fman;
    /**
     * External TextView that shows the chosen price; it is also the Context source for the colour
     * lookups in onBindViewHolder.
     */
    TextView total;

    public aeuajudodetails(ArrayList<meuajudoopcao> meusDados, FragmentManager fman,TextView tot) {
        _dados = meusDados;
        _fman=fman;
        total=tot;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.euajudodetailitem, parent, false);
        ViewHolder vh = new ViewHolder(v, _fman,_dados,total);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder._descricao.setText(_dados.get(position).desc);
        // The price appears as its String.valueOf form followed by " CVE", so a preco of 500 shows
        // as "500 CVE".
        holder._quantidade.setText(String.valueOf(_dados.get(position).preco).concat(" CVE"));

        if(_dados.get(position).activo){
            holder._descricao.setTextColor(ContextCompat.getColor(total.getContext(),R.color.roxo));
            holder._quantidade.setTextColor(ContextCompat.getColor(total.getContext(),R.color.roxo));
            holder._descricao.setTypeface(null, Typeface.BOLD);
            holder._quantidade.setTypeface(null, Typeface.BOLD);
        }else{
            holder._descricao.setTextColor(ContextCompat.getColor(total.getContext(),R.color.cinza));
            holder._quantidade.setTextColor(ContextCompat.getColor(total.getContext(),R.color.cinza));
            holder._descricao.setTypeface(null, Typeface.NORMAL);
            holder._quantidade.setTypeface(null, Typeface.NORMAL);
        }

        // Clearing the flag here means activo lasts a single bind: if scrolling later rebinds the
        // row, it is drawn grey again unless it was just tapped.
        _dados.get(position).activo=false;



    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return _dados.size();
    }

    /**
     * Declared non-static so onClick can call the enclosing adapter's notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView _descricao;
        public TextView _quantidade;

        FragmentManager _fman;
        ArrayList<meuajudoopcao> _dados;
        TextView total;
        public ViewHolder(View v, FragmentManager fman, ArrayList<meuajudoopcao> _c,TextView tot) {
            super(v);
            _descricao = (TextView) v.findViewById(R.id.eaddes);
            _quantidade = (TextView) v.findViewById(R.id.eadquant);
            _fman=fman;
            this._dados=_c;
            this.total=tot;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            meuajudoopcao _opcao=_dados.get(getAdapterPosition());
            // Set before notifyDataSetChanged so the rebind that follows draws this row
            // highlighted.
            _dados.get(getAdapterPosition()).activo=true;
            total.setText(String.valueOf(_opcao.preco).concat(" CVE"));
            //refresh adapter
            notifyDataSetChanged();
        }

    }
}
