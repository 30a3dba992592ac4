/*
 * Shows a menu of seven image categories and opens the grid screen for the one that is tapped.
 * onCreate inflates the layout and puts the toolbar in place with a back arrow that acts like the
 * back key. It then looks up each category tile and registers the activity itself as the tiles'
 * click listener. onClick maps the tapped view's id to a category key, passes that key to
 * DPImagViewGrid as the "url_path" extra, and starts the grid for a result under
 * RequestCodes.requestCodeSecond.
 */
package xx.hdvideo.player.infinity.DPImgview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.RequestCodes;
import unnamed.BaseActivity;

import xx.hdvideo.player.infinity.R;

public class DPImagViewMain extends BaseActivity implements View.OnClickListener{

    private LinearLayout bannerLayout;
    LinearLayout categoryLayout;
    private Toolbar toolbar;

    private void initViews() {
    }

    /**
     * Static entry point for other screens: it starts this activity from the given context with a
     * plain explicit intent and no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DPImagViewMain.class);
        context.startActivity(intent);
    }

    /**
     * Category tiles. Each is wired to onClick in onCreate, so a tile added here also needs a
     * listener there and a case in the switch.
     */
    LinearLayout englishLayout, hindiLayout, whatsupLayout, loveLayout,
            hugLayout, gujratiRomanceLayout, importantThingsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dp_imag_view_main);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar has to be attached before getSupportActionBar() is called, since the back arrow is set
        // on the bar that was just attached.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bannerLayout = findViewById(R.id.banner_layout);
        categoryLayout = findViewById(R.id.category_layout);
        initViews();
        englishLayout = findViewById(R.id.english_layout);
        hindiLayout = findViewById(R.id.hindi_layout);
        whatsupLayout = findViewById(R.id.whatsup_layout);
        loveLayout = findViewById(R.id.love_layout);
        hugLayout = findViewById(R.id.hug_layout);
        gujratiRomanceLayout = findViewById(R.id.gujratiRomance_layout);
        importantThingsLayout = findViewById(R.id.importantThings_layout);

        // Registering the activity itself sends all seven tiles through the one onClick switch, so
        // a tile left out here never responds to taps.
        englishLayout.setOnClickListener(this);
        hindiLayout.setOnClickListener(this);
        whatsupLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        hugLayout.setOnClickListener(this);
        gujratiRomanceLayout.setOnClickListener(this);
        importantThingsLayout.setOnClickListener(this);


    }
    @Override
    public void onClick(View v) {
        Intent intent;
        // The cases differ only in the key they send. These keys are the same strings
        // DPImagViewWall looks for in its URL prefix to pick an image count, for example "Hindi"
        // gives 60, so a key renamed here must be renamed there too. A tap on any other view
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.english_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "English");
                // Every category uses the same request code, so a returned result alone does not
                // show which category was opened.
                startActivityForResult(intent, RequestCodes.requestCodeSecond);
                break;
            case R.id.hindi_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "Hindi");
                startActivityForResult(intent, RequestCodes.requestCodeSecond);

                break;
            case R.id.whatsup_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "whatsup");
                startActivityForResult(intent,RequestCodes.requestCodeSecond);
                break;
            case R.id.love_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "love");
                startActivityForResult(intent, RequestCodes.requestCodeSecond);
                break;
            case R.id.hug_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "hug");
                startActivityForResult(intent, RequestCodes.requestCodeSecond);
                break;
            case R.id.gujratiRomance_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "gujrati_romance");
                startActivityForResult(intent, RequestCodes.requestCodeSecond);
                break;
            case R.id.importantThings_layout:
                intent = new Intent(this, DPImagViewGrid.class);
                intent.putExtra("url_path", "importent_things");
                startActivityForResult(intent, RequestCodes.requestCodeSecond);
                break;
        }
    }


}
