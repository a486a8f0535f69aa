/*
 * Shows a customer's photo in a title-less popup dialog with a zoomable image view and a close
 * button. The photo address is built from the code passed to the constructor, and the views and
 * image request are only set up in onCreate, when the dialog is first shown.
 */
package com.valtatia.ukmmarketing.Form.Customer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.valtatia.ukmmarketing.Connections.ConnGuffy;
import com.valtatia.ukmmarketing.R;
import com.jsibbold.zoomage.ZoomageView;

public class CustomerImage extends Dialog {

    public String intentKode;
    ZoomageView imageView;
    ImageButton imageButton;
    ConnGuffy connGuffy;


    public CustomerImage(Context context, String intentKode) {
        super(context);
        this.intentKode =intentKode;
    }

    public interface myString {
        void String();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_image);
        connGuffy= new ConnGuffy();
        imageView = (ZoomageView) findViewById(R.id.iv_popup);

        RequestOptions requestOptions = new RequestOptions();
            // The address is a fixed image folder plus the code and ".jpg"; caching is off, so
            // every opening downloads the photo again, and centerInside shrinks it to fit without
            // cropping.
            Glide.with(getContext()).load("http://images.example/shop/customer/"+intentKode+".jpg")
                    .apply(requestOptions
                            .placeholder(R.drawable.downloading)
                            .error(R.drawable.noimage)
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false so Glide still applies the placeholder, the
                        // error drawable or the loaded image as usual.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);


        imageButton = (ImageButton) findViewById(R.id.btn_close);

        // The close button is the dialog's own way out; dismiss() removes the popup.
        imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                                dismiss();
                }
        });
    }


}
