/*
 * Lists purchased tickets with title, description, date and price, and shows a qrcode dialog for a
 * ticket when its row is tapped. Each row holder keeps the same list and FragmentManager the
 * adapter received. A tap therefore finds the ticket by its current adapter position and passes
 * its id and title to the dialog as Bundle arguments.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.dcontrollers.qrcode;
import cv.itech.pagali.models.mtiketcomprado;

import java.util.ArrayList;

public class atiketcomprado extends RecyclerView.Adapter<atiketcomprado.ViewHolder> {
    public ArrayList<mtiketcomprado> _dados;
    FragmentManager _fman;
    Context context;

    public atiketcomprado(ArrayList<mtiketcomprado> meusDados,Context c, FragmentManager fman) {
        _dados = meusDados;
        _fman=fman;
        this.context=c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tiketcompradoitem, parent, false);
        // Rows use the tiketcompradoitem layout, whose four TextViews the holder looks up once
        // when it is created.
        ViewHolder vh = new ViewHolder(v, _fman, _dados);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder._title.setText(_dados.get(position).title);
        holder._description.setText(_dados.get(position).descricao);
        holder._data.setText(_dados.get(position).data);


            // preco is already a String and gets " CVE" appended, so "1000" shows as "1000 CVE".
            holder._preco.setText(_dados.get(position).preco.concat(" CVE"));

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return _dados.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        public TextView _title;
        public TextView _description;
        public TextView _data;
        public TextView _preco;
        FragmentManager _fman;
        ArrayList<mtiketcomprado> _dados;
        public ViewHolder(View v, FragmentManager fman,ArrayList<mtiketcomprado> _c) {
            super(v);
            _title = (TextView) v.findViewById(R.id.tctitulo);
            _description = (TextView) v.findViewById(R.id.tcdescicao);
            _data = (TextView) v.findViewById(R.id.tcdata);
            _preco = (TextView) v.findViewById(R.id.tcpreco);

            _fman=fman;
            this._dados=_c;
            // The whole row is clickable, so a tap anywhere on it opens the QR dialog.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //abrir dialogo com o codigo QR
            mtiketcomprado _tickcomprado=_dados.get(getAdapterPosition());
            callFrag(_fman,_tickcomprado);
        }

        /**
         * Only id and title reach the dialog; the date, description and price shown in the row are
         * not passed.
         */
        void callFrag(FragmentManager fman, mtiketcomprado _tiketcomprado){
            Bundle args = new Bundle();
            args.putString("id",_tiketcomprado.id);
            args.putString("title",_tiketcomprado.title);
            FragmentTransaction ftran = fman.beginTransaction();
            DialogFragment _qrcode=new qrcode();
            _qrcode.setArguments(args);
            // DialogFragment.show with a transaction adds the dialog and commits that transaction
            // itself, so no separate commit is needed; the dialog is tagged "_msg".
            _qrcode.show(ftran, "_msg");
        }
    }
}
