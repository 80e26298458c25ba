/*
 * Shows transactions as rows of entity, date and amount, all in upper case. Tapping a row whose
 * tipo is "EVT" opens the qrcode dialog through the FragmentManager given to the adapter. It
 * passes the transaction id and the service name as arguments. A tap on any other type does
 * nothing.
 */
package cv.itech.pagali.adapters;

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
import cv.itech.pagali.models.mtransation;

import java.util.ArrayList;

public class atransations extends RecyclerView.Adapter<atransations.ViewHolder> {

    FragmentManager _fman;
    public ArrayList<mtransation> _dados;

    public atransations(ArrayList<mtransation> _dados,FragmentManager _fman) {
        this._dados=_dados;
        this._fman=_fman;
    }

    @Override
    public atransations.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dashboardtrans, parent, false);
        atransations.ViewHolder vh = new atransations.ViewHolder(v,_fman,_dados);
        return vh;
    }

    @Override
    public void onBindViewHolder(atransations.ViewHolder holder, int position) {
        holder.entidade.setText(_dados.get(position).entidade.toUpperCase());
        holder.data.setText(_dados.get(position).data.toUpperCase());
        // montante is already a string; " CVE" is added before the text is upper-cased.
        holder.valor.setText(_dados.get(position).montante.concat(" CVE").toUpperCase());
    }

    @Override
    public int getItemCount() {
        return _dados.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView entidade;
        public TextView data;
        public TextView valor;
        FragmentManager _fman;
        ArrayList<mtransation> _dados;

        public ViewHolder(View v,FragmentManager _fman,ArrayList<mtransation> _dados) {
            super(v);
            entidade = (TextView) v.findViewById(R.id.dtentidade);
            data = (TextView) v.findViewById(R.id.dtdata);
            valor = (TextView) v.findViewById(R.id.dtvalor);
            this._fman=_fman;
            this._dados=_dados;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tapped row is found by its current adapter position in the list this holder
            // shares with the adapter.
            mtransation _mtransaction=_dados.get(getAdapterPosition());
            // Only event transactions have a QR code to show; every other type ignores the tap.
            if(_mtransaction.tipo.equals("EVT")){//TYPE EVT -> event
                callFrag(_fman, _mtransaction);
            }
        }

        void callFrag(FragmentManager fman,mtransation _transacao){
            // The dialog gets the transaction id under "id" and the service name under "title".
            Bundle args = new Bundle();
            args.putString("id", _transacao.id);
            args.putString("title",_transacao.servico);
            FragmentTransaction ftran = fman.beginTransaction();
            DialogFragment _qrcode=new qrcode();
            _qrcode.setArguments(args);
            // show with a transaction adds the dialog and commits the transaction itself, under
            // the tag "_msg".
            _qrcode.show(ftran, "_msg");
        }
    }
}
