/*
 * Shows a QR code for an invoice in a dialog and lets the user send it as an image. On view
 * creation it reads the invoice id and title from the arguments and starts a background
 * web-service call whose Base64 reply is decoded into a bitmap for the image view. The send button
 * checks the storage-write permission, renders the on-screen pane to a bitmap, saves it as a JPEG
 * under external storage and in the media store, then offers the file to any app that accepts an
 * ACTION_SEND with an attachment.
 */
package cv.itech.pagali.dcontrollers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class qrcode extends DialogFragment implements View.OnClickListener{
    ImageView imagem;
    ProgressBar progress;
    RelativeLayout pane;
    String _title;
    qrAtask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.qrcode, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle args = getArguments();
        // Both arguments are required: a missing title makes the toUpperCase call below throw.
        String _id = args.getString("id");
         _title = args.getString("title");

        TextView _titulo = (TextView) rootView.findViewById(R.id.qrtitulo);
        _titulo.setText(_title.toUpperCase());

        imagem = (ImageView) rootView.findViewById(R.id.qrcode);
        pane = (RelativeLayout) rootView.findViewById(R.id.qrarea);
        progress = (ProgressBar) rootView.findViewById(R.id.qrprogress);

        Button gravar = (Button) rootView.findViewById(R.id.qrsend);
        gravar.setOnClickListener(this);

        Button fechar= (Button) rootView.findViewById(R.id.qrfechar);
        fechar.setOnClickListener(this);

        ArrayList<mkv> params = new ArrayList<>();
        // The service expects the invoice id under the key id_factura.
        params.add(new mkv("id_factura", _id));
        task = new qrAtask(params, wsCall.OPER_QRCO);
        task.execute();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A call still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.qrfechar:
                dismiss();
                break;
            case R.id.qrsend:
                // Saving and sending happen only if the write permission is already granted;
                // otherwise the click does nothing.
                checkPermission();
                break;
        }
    }

    void sendImage() {
        // With the cache enabled, getDrawingCache renders the pane as currently drawn into a
        // bitmap, which is then saved.
        pane.setDrawingCacheEnabled(true);
        pane.getDrawingCache();
        String _file = saveImageToExternalStorage(pane.getDrawingCache());

        // An empty path means saving failed, in which case nothing is sent and no message is
        // shown.
        if (_file.length() > 0) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The e-mail MIME type steers the chooser toward mail apps; the subject adds the
            // upper-cased event title.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, "BILHETE DO EVENTO ".concat(_title.toUpperCase()));
            File file = new File(_file);
            if (file.exists() && file.canRead()) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                try {
                    startActivity(Intent.createChooser(i, getActivity().getResources().getString(R.string.enviar)));
                } catch (ActivityNotFoundException ex) {

                    Snackbar.make(pane, getActivity().getResources().getString(R.string.falhaeapp),Snackbar.LENGTH_INDEFINITE).show();
                }
            }else{
                Snackbar.make(pane, getActivity().getResources().getString(R.string.ficheironaoexiste),Snackbar.LENGTH_INDEFINITE).show();
            }
        }
    }

    void checkPermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            sendImage();
        }
    }

    public String saveImageToExternalStorage(Bitmap image) {
        // Files go into the directory conf.P_SDCARD appended to the external storage root, created
        // with its parents if absent.
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + conf.P_SDCARD ;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Date now = new Date();
        // Names carry a timestamp to the second, so two saves within the same second reuse one
        // name and the second overwrites the first.
        String name = "bilhete_pagali_".concat(formatter.format(now)).concat(".jpg");
        String result = "";
        try {
            File dir = new File(fullPath);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(fullPath, name);
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the stream is closed in finally even
                // when compressing fails.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }

            Context context = getActivity().getApplicationContext();
            // Also copies the image into the device's media store so it appears in the gallery,
            // besides the file that gets attached.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(),file.getName(),file.getName());
            result = file.getAbsolutePath();

        } catch (Exception e) {
        }
        // Any exception, including a failed media-store copy, leaves result empty so the caller
        // sends nothing.
        return result;
    }

    class qrAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        private ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;
        String result;

        public qrAtask(ArrayList<mkv> args, String method) {
            this.args = args;
            this.methodName = method;
            // Built from getActivity() in the constructor, so the task must be created while the
            // fragment is attached.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                wsCall _scall = new wsCall(args, methodName);
                result = _scall.soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception e) {
                // A failure returns the exception message, which onPostExecute filters before
                // decoding.
                return e.getMessage();
            }

            return result;
        }

        @Override

        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // The inline progress bar is hidden whatever the reply, so a failed call leaves an
            // empty image area.
            progress.setVisibility(View.GONE);

            if (result != null) {
                if (!result.equals("") && result != null && !result.equals("Unable to resolve host \"www.host.example\": No address associated with hostname") && !result.equals("error")) {
                    try{
                        // The reply is a Base64-encoded image; bad Base64 throws and is swallowed,
                        // while bytes that are not an image give a null bitmap, which clears the
                        // view.
                        byte[] decodedString = Base64.decode(result, Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imagem.setImageBitmap(decodedByte);
                    }catch (Exception e){}
                }
            }
        }

    }
}
