package lorrolin.com.collage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No layout is set here, so this activity shows an empty window.
        super.onCreate(savedInstanceState);
    }

}
