/*
 * Shows one fixed line of text to confirm that this screen can be reached, building the view in
 * code instead of from a layout resource.
 */
package com.belrivik.rifas;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Actividad de prueba para verificar que la navegación funciona
 */
public class TestShareActivity extends AppCompatActivity {
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("TestShareActivity", "onCreate called successfully");
        
        // Crear un layout simple programáticamente
        TextView textView = new TextView(this);
        textView.setText("Test Share Activity - Si ves esto, la navegación funciona");
        // This overload reads 20 as sp, while setPadding below takes raw pixels.
        textView.setTextSize(20);
        textView.setPadding(50, 50, 50, 50);
        setContentView(textView);
    }
}
