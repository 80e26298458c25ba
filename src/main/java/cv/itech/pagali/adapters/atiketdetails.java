/*
 * Lists ticket types, each with its unit price and a chosen quantity, and lets the user change
 * that quantity with minus and plus buttons on each row. A click changes the quant of that row's
 * mbilhete in place, in the list the adapter shares with its holders. The holder then works out
 * the total again over the whole list and writes it to the TextView passed in as "N CVE". It also
 * stores the list of id/quant pairs as JSON in the static LISTABIL, which getLista returns.
 */
package cv.itech.pagali.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.models.mbilhete;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class atiketdetails extends RecyclerView.Adapter<atiketdetails.ViewHolder> {

    FragmentManager _fman;
    public ArrayList<mbilhete> _dados;
    TextView total;
    /**
     * Static, so every instance of this adapter shares it; it stays "[]" until a button first
     * changes a quantity.
     */
    public static String LISTABIL="[]";

    public atiketdetails(ArrayList<mbilhete> _dados,FragmentManager fman,TextView total) {
        this._dados=_dados;
        this._fman=fman;
        this.total=total;
    }

    @Override
    public atiketdetails.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tiketdetailitem, parent, false);
        atiketdetails.ViewHolder vh = new atiketdetails.ViewHolder(v,_fman,_dados,total);
        return vh;
    }

    @Override
    public void onBindViewHolder(atiketdetails.ViewHolder holder, int position) {
        holder._descricao.setText(_dados.get(position).desc);
        // Despite the field's name, this view shows the unit price, not a quantity.
        holder._quantidade.setText(String.valueOf(_dados.get(position).preco).concat(" CVE"));
        holder._quantidadeescolhido.setText(String.valueOf(_dados.get(position).quant));
    }

    @Override
    public int getItemCount() {
        return _dados.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView _descricao;
        public TextView _quantidade;
        public TextView _quantidadeescolhido;
        public Button _menos;
        public Button _mais;
        FragmentManager _fman;
        ArrayList<mbilhete> _dados;
        TextView total;

        public ViewHolder(View v,FragmentManager fman,ArrayList<mbilhete> _dados,TextView total) {
            super(v);
            _descricao = (TextView) v.findViewById(R.id.tiddes);
            _quantidade = (TextView) v.findViewById(R.id.tidquant);
            _menos=(Button)v.findViewById(R.id.tidmenos);
            _mais=(Button)v.findViewById(R.id.tidmais);
            _quantidadeescolhido=(TextView)v.findViewById(R.id.tidquantidade_escolhido);
            _fman=fman;
            this._dados=_dados;
            this.total=total;
            v.setOnClickListener(this);
            _menos.setOnClickListener(this);
            _mais.setOnClickListener(this);
        }

        /**
         * Covers every row, not just the clicked one. For example, prices 500 and 200 with
         * quantities 2 and 1 give 500*2 + 200*1 = 1200, shown as "1200 CVE". A row whose JSON text
         * fails to parse is left out of LISTABIL but still counts toward the total.
         */
        void setTotal(){
            int _total=0;
            JSONArray bilhetes= new JSONArray();
            for(int i=0;i<_dados.size();i++){
                int preco= _dados.get(i).preco;
                _total+=(preco*_dados.get(i).quant);

                try {
                    // Both id and quant go in as JSON strings, for example {"id":"7","quant":"2"}.
                    JSONObject bilhete = new JSONObject("{\"id\":\""+_dados.get(i).id+"\",\"quant\":\""+_dados.get(i).quant+"\"}");
                    bilhetes.put(i,bilhete);
                }catch (JSONException e){}
            }
            total.setText(String.valueOf(_total).concat(" CVE"));
            LISTABIL=bilhetes.toString();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tidmenos:
                    // The holder's _dados is the same list the adapter binds from, so this change
                    // also shows when the row is bound again.
                    mbilhete _opcao=_dados.get(getAdapterPosition());
                    // The quantity never drops below zero; at zero, minus does nothing.
                    if(_opcao.quant>0){
                        _opcao.quant--;
                        _quantidadeescolhido.setText(String.valueOf(_opcao.quant));
                        setTotal();
                    }break;
                case R.id.tidmais:
                    mbilhete _opcao2=_dados.get(getAdapterPosition());
                    // qtdd is the upper bound: plus works only while quant is below it, so quant
                    // stays within 0..qtdd.
                    if(_opcao2.qtdd>_opcao2.quant){
                        _opcao2.quant++;
                        _quantidadeescolhido.setText(String.valueOf(_opcao2.quant));
                        setTotal();
                    }break;
            }
        }
    }

    public String getLista(){
        return LISTABIL;
    }
}
