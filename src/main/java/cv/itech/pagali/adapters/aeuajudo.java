/*
 * Binds a list of meuajudo items to cards that show a title, a description and a remote image, and
 * opens a detail screen when a card is tapped. The adapter and each ViewHolder share the same list
 * reference, so the click handler finds the tapped item by its current adapter position in that
 * list. A tap builds a Bundle from the item's fields and swaps an euajudodetalhe fragment into the
 * dhcontent container through the FragmentManager given at construction.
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
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.euajudo.euajudodetalhe;
import cv.itech.pagali.helpers.ImgLoader;
import cv.itech.pagali.models.meuajudo;

import java.util.ArrayList;

public class aeuajudo extends RecyclerView.Adapter<aeuajudo.ViewHolder> {
    public ArrayList<meuajudo> _dados;
    /**
     * Kept only to hand to each ViewHolder, which needs it to start the detail transaction.
     */
    FragmentManager _fman;
    Context context;

    public aeuajudo(ArrayList<meuajudo> meusDados,Context c, FragmentManager fman) {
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


        // The item's image path is relative; setImage adds the configured base URL in front of it.
        setImage(_dados.get(position).image, holder._image);
    }

    /**
     * Builds the full address as conf.URL directly followed by urlImagem, with no separator added
     * (a path "img/a.png" becomes conf.URL plus "img/a.png"), and lets the NetworkImageView fetch
     * it through the ImageLoader obtained from ImgLoader for this adapter's context.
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
        FragmentManager _fman;
        ArrayList<meuajudo> _dados;
        public ViewHolder(View v, FragmentManager fman,ArrayList<meuajudo> _c) {
            super(v);
            _title = (TextView) v.findViewById(R.id.eutitulo);
            _description = (TextView) v.findViewById(R.id.eudescicao);
            _image = (NetworkImageView) v.findViewById(R.id.euimagem);
            _fman=fman;
            this._dados=_c;
            // The whole item view is the click target, so a tap anywhere on the card opens the
            // detail.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so a recycled holder resolves to the row
            // it currently shows.
            meuajudo _linha=_dados.get(getAdapterPosition());
            //abrir frag detail
           callFrag(_fman, _linha);
        }

        /**
         * The detail fragment receives every value as a String under the keys descricao, image,
         * title, id and donativos; donativos is passed as its toString text, so the receiver has
         * to parse that text back.
         */
        void callFrag(FragmentManager fman, meuajudo _euajudo){
            Bundle args = new Bundle();
            args.putString("descricao",_euajudo.descricao);
            args.putString("image",_euajudo.image);
            args.putString("title",_euajudo.title);
            args.putString("id",_euajudo.id);
            args.putString("donativos",_euajudo.donativos.toString());
            FragmentTransaction ftran = fman.beginTransaction();
            euajudodetalhe _ead=new euajudodetalhe();
            _ead.setArguments(args);
            ftran.replace(R.id.dhcontent, _ead, "eadetail");
            // Putting the replace on the back stack lets the back button return to this list.
            ftran.addToBackStack(null);
            ftran.commit();
        }
    }
}
