/*
 * Renders key/value pairs as list rows with two label/value lines, laid out according to the tipo
 * string fixed at construction. getView reuses a recycled row when one is given and keeps its
 * TextViews in a holder stored as the row's tag, so findViewById runs only once for each inflated
 * row.
 */
package cv.itech.pagali.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

public class aservicoassociado extends ArrayAdapter<mkv> {
    Context context;
    ArrayList<mkv> li;
    String tipo;



    public aservicoassociado(Context context, int layoutResourceId,
                             ArrayList<mkv> object,String tipo) {
        // The ArrayAdapter is given coasstext1des as its text field, but the getView override
        // below inflates and fills every row itself.
        super(context, layoutResourceId,R.id.coasstext1des, object);
        this.context=context;
        this.li=object;
        this.tipo=tipo;



    }


    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        viewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.associarservicoitem, parent, false);
            holder = new viewHolder(row);

            row.setTag(holder);

        }

        else
        {
            holder = (viewHolder) row.getTag();

        }

        // For any tipo other than "CONTACTO", the row shows fixed type and number labels, with the
        // key in text1 and the value in text2. For "CONTACTO", the key takes the place of the
        // first label, and text1 and the second label are hidden.
        if(!tipo.equals("CONTACTO")) {
            holder.text1des.setText(context.getResources().getString(R.string.astipo));
            holder.text2des.setText(context.getResources().getString(R.string.number));
            holder.text1.setText(li.get(position).key.toUpperCase());
            holder.text1.setVisibility(View.VISIBLE);
            holder.text2des.setVisibility(View.VISIBLE);
        }
        else{
            holder.text1des.setText(li.get(position).key.toUpperCase());
            holder.text1.setVisibility(View.GONE);
            holder.text2des.setVisibility(View.GONE);
        }

        // Values are always shown upper-cased, and so are keys, so "abc" displays as "ABC".
        holder.text2.setText(li.get(position).value.toUpperCase());

        return row;
    }

    class viewHolder
    {
        TextView text1des;
        TextView text1;
        TextView text2des;
        TextView text2;

        viewHolder(View v)
        {

            text1des= (TextView) v.findViewById(R.id.coasstext1des);
            text1=(TextView) v.findViewById(R.id.coasstext1);
            text2des= (TextView) v.findViewById(R.id.coasstext2des);
            text2= (TextView) v.findViewById(R.id.coasstext2);


        }
    }

}
