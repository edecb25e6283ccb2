/*
 * A card that shows two text rows and an optional version line under a header titled with the
 * given title. When the card library binds the inner layout, setupInnerViewElements looks up the
 * three text views once and caches them in a ViewHolder stored as the view's tag. A row gets a
 * click listener only when its link string is non-null. On tap, an empty link shows a "soon"
 * toast; any other link opens a WebViewFragment as a child fragment of the hosting activity, which
 * must then be a MaterialNavigationDrawer.
 */
package com.valnobex.app.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valnobex.app.R;
import com.valnobex.app.views.fragments.WebViewFragment;

import it.gmariotti.cardslib.library.internal.Card;
import it.neokree.materialnavigationdrawer.MaterialNavigationDrawer;

public class HelpCard extends Card {

    /**
     * A null link means its row gets no click listener, an empty link makes a tap show a toast,
     * and any other value is passed to WebViewFragment; a null version hides the version view.
     */
    private String label_one, label_two, mTitle, version, link_label_one, link_label_two;
    /**
     * Used for toasts and string resources, and cast to the hosting activity when a linked row is
     * tapped.
     */
    private Context context;

    public HelpCard(Context context, String label_one, String label_two, String title, String link_label_one, String link_label_two, String version) {
        // The inner layout passed here is the one whose views setupInnerViewElements later binds
        // by id.
        super(context, R.layout.help_card_inner_content);
        this.label_one = label_one;
        this.label_two = label_two;
        this.link_label_one = link_label_one;
        this.link_label_two = link_label_two;
        this.mTitle = title;
        this.version = version;
        this.context = context;
        // Runs last because the header it builds reads mTitle and context, which must already be
        // assigned.
        init();
    }

    /**
     * Init
     */
    private void init() {
        HelpCardHeader header = new HelpCardHeader(context, mTitle);
        header.setTitle(mTitle);
        addCardHeader(header);

        // Clears card-level click and long-click handlers so taps act only through the row
        // listeners set below.
        setOnClickListener(null);
        setOnLongClickListener(null);

    }

    /**
     * Called by the card library with the inflated inner view; a null view leaves the card
     * unbound.
     */
    @Override
    public void setupInnerViewElements(ViewGroup viewGroup, View view) {

        if (view != null) {
            // A view bound before already carries its ViewHolder as a tag, so the findViewById
            // lookups run only on first binding.
            ViewHolder viewHolder = (ViewHolder) view.getTag();

            if (viewHolder == null) {

                viewHolder = new ViewHolder();
                viewHolder.label_one = (TextView) view.findViewById(R.id.text_row_one);
                viewHolder.label_two = (TextView) view.findViewById(R.id.text_row_two);
                viewHolder.version = (TextView) view.findViewById(R.id.version);
                view.setTag(viewHolder);
            }

            if (viewHolder.label_one != null) {
                viewHolder.label_one.setText(label_one);
                if (link_label_one != null) {
                    viewHolder.label_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // An empty link stands for help content not yet available, so a long
                            // toast replaces navigation.
                            if(link_label_one.equals("")){
                                Toast.makeText(context, context.getResources().getString(R.string.txt_help_soon), Toast.LENGTH_LONG).show();
                            } else {
                                // Throws ClassCastException if the card was built with any other
                                // Context.
                                MaterialNavigationDrawer activity = (MaterialNavigationDrawer) context;
                                // The row's label text becomes the title of the pushed web view
                                // fragment.
                                activity.setFragmentChild(WebViewFragment.newInstance(link_label_one), label_one);
                            }
                        }
                    });
                }
            }

            if (viewHolder.label_two != null) {
                viewHolder.label_two.setText(label_two);
                if (link_label_two != null) {
                    viewHolder.label_two.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(link_label_two.equals("")){
                                Toast.makeText(context,context.getResources().getString(R.string.txt_help_soon), Toast.LENGTH_LONG).show();
                            } else {
                                MaterialNavigationDrawer activity = (MaterialNavigationDrawer) context;
                                activity.setFragmentChild(WebViewFragment.newInstance(link_label_two), label_two);
                            }
                        }
                    });
                }
            }

            if (viewHolder.version != null) {
                // VISIBLE is set explicitly, not just left as is, so a view hidden in an earlier
                // binding reappears when a version is present.
                if (version!=null) {
                    viewHolder.version.setVisibility(View.VISIBLE);
                    viewHolder.version.setText(version);
                } else {
                    viewHolder.version.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Holds the inner views of the card.
     */
    static class ViewHolder {
        /**
         * Any of these stays null when the layout has no view with that id, which is why each one
         * is checked before use.
         */
        TextView label_one;
        TextView label_two;
        TextView version;
    }

}
