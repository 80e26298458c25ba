/*
 * Shows mtiket events as cards that reuse the euajudoitem layout, each with a title, a
 * description, a remote image and an eaareaactivo area made visible. The adapter and its
 * ViewHolders share one list. A tap reads the item at the holder's current adapter position and
 * opens a tiketdetalhe fragment in the dhcontent container, passing the event fields as Bundle
 * strings. Images are requested from the configured base URL followed by each item's relative
 * path.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.tiket.tiketdetalhe;
import cv.itech.pagali.helpers.ImgLoader;
import cv.itech.pagali.models.mtiket;

import java.util.ArrayList;

public class atiket extends RecyclerView.Adapter<atiket.ViewHolder> {
    public ArrayList<mtiket> _dados;
    FragmentManager _fman;
    Context context;

    public atiket(ArrayList<mtiket> meusDados,Context c, FragmentManager fman) {
        _dados = meusDados;
        _fman=fman;
        this.context=c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.euajudoitem, parent, false);
        // Each holder gets the FragmentManager and the shared list so its click handler can act
        // without a reference back to the adapter.
        ViewHolder vh = new ViewHolder(v, _fman,_dados);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder._title.setText(_dados.get(position).title);
        holder._description.setText(_dados.get(position).descricao);
        // Made visible on every bind; the aeuajudo adapter, which inflates the same layout, never
        // sets this area.
        holder.activio.setVisibility(View.VISIBLE);
        setImage(_dados.get(position).image, holder._image);
    }

    /**
     * Joins conf.URL and urlImagem directly, so urlImagem must already fit after the base URL
     * because no slash is inserted.
     */
    void setImage(String urlImagem,NetworkImageView image){
        // carrega a imagem a partir do URL base configurado

        ImageLoader mImageLoader;
        mImageLoader = ImgLoader.getInstance(context).getImageLoader();
        image.setImageUrl(conf.URL.concat(urlImagem), mImageLoader);
    }

    @Override
    public int getItemCount() {
        return _dados.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView _title;
        public TextView _description;
        public NetworkImageView _image;
        RelativeLayout activio;
        FragmentManager _fman;
        ArrayList<mtiket> _dados;
        public ViewHolder(View v, FragmentManager fman,ArrayList<mtiket> _c) {
            super(v);
            _title = (TextView) v.findViewById(R.id.eutitulo);
            _description = (TextView) v.findViewById(R.id.eudescicao);
            _image = (NetworkImageView) v.findViewById(R.id.euimagem);
            activio=(RelativeLayout) v.findViewById(R.id.eaareaactivo);
            _fman=fman;
            this._dados=_c;
            v.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            // Looked up with getAdapterPosition at tap time, so a recycled holder resolves to the
            // row it currently shows.
            mtiket info=_dados.get(getAdapterPosition());
            //abrir frag detail
            callFrag(_fman, info);
        }

        /**
         * Every field, including local, data and hora, goes to tiketdetalhe as a string under a
         * key of the same name; bilhetes is passed as its toString text.
         */
        void callFrag(FragmentManager fman, mtiket _tiket){
            Bundle args = new Bundle();
            args.putString("descricao",_tiket.descricao);
            args.putString("image",_tiket.image);
            args.putString("title",_tiket.title);
            args.putString("local",_tiket.local);
            args.putString("data",_tiket.data);
            args.putString("hora",_tiket.hora);
            args.putString("id",_tiket.id);
            args.putString("bilhetes",_tiket.bilhetes.toString());
            FragmentTransaction ftran = fman.beginTransaction();
            tiketdetalhe _tid=new tiketdetalhe();
            _tid.setArguments(args);
            // Replaces whatever fragment is in dhcontent, tags the new one "_tidetail", and puts
            // the change on the back stack so the back button returns to this list.
            ftran.replace(R.id.dhcontent, _tid, "_tidetail");
            ftran.addToBackStack(null);
            ftran.commit();
        }
    }
}
