/*
 * Lists the signed-in user's raffles from the local database. The user and role come from the
 * intent extras, or from the "UserPrefs" SharedPreferences when the username is missing, and the
 * screen closes if neither yields a username. Raffles are reloaded on every resume and after a
 * request-1 result with RESULT_OK. An empty result shows an animated empty state instead of the
 * list. Row clicks go to MyRafflesItemClickListener, and the adapter's delete, manage-vendors and
 * edit buttons go to MyRafflesAdapterListener. The AdMob banner is resumed, paused and destroyed
 * along with the activity.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MyRafflesActivity extends androidx.appcompat.app.AppCompatActivity {
    
    public ListView rafflesListView;
    public LinearLayout emptyStateLayout;
    public DatabaseHelper databaseHelper;
    public List<Raffle> raffles;
    public String username;
    public String userType;
    
    // AdView del banner
    public AdView adView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // If inflation throws, the activity finishes before any field is set, so adView stays null
        // for the later lifecycle callbacks.
        try {
            setContentView(R.layout.activity_my_raffles);
        } catch (Exception e) {
            android.util.Log.e("MyRafflesActivity", "Error inflating layout", e);
            Toast.makeText(this, "Error al cargar la pantalla", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Obtener datos del intent
        username = getIntent().getStringExtra("USERNAME");
        userType = getIntent().getStringExtra("USER_TYPE");
        
        databaseHelper = new DatabaseHelper(this);
        
        // Validar que username no sea null
        if (username == null || username.isEmpty()) {
            android.util.Log.e("MyRafflesActivity", "Username is null or empty, cannot load raffles");
            // Intentar recuperar de SharedPreferences
            SharedPreferences prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
            username = prefs.getString("username", null);
            userType = prefs.getString("userType", null);
            
            if (username == null || username.isEmpty()) {
                Toast.makeText(this, "Error: Usuario no identificado", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        
        // Configurar título
        setTitle("Mis Rifas");
        
        // Inicializar vistas con manejo de errores
        try {
            rafflesListView = findViewById(R.id.rafflesListView);
            TextView emptyMessage = findViewById(R.id.emptyMessage);
            emptyStateLayout = findViewById(R.id.emptyStateLayout);
            
            // Configurar shimmer effect para mensaje vacío
            ShimmerFrameLayout shimmerContainer = findViewById(R.id.shimmer_container_empty);
            
            // Inicializar banner AdMob desde layout (id: adView)
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            
            // Verificar que las vistas críticas no sean null
            if (rafflesListView == null || emptyStateLayout == null) {
                throw new IllegalStateException("Required views not found in layout");
            }
            
        } catch (Exception e) {
            android.util.Log.e("MyRafflesActivity", "Error initializing views", e);
            Toast.makeText(this, "Error al inicializar la pantalla", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        // Cargar rifas
        loadRaffles();
        
        // Configurar listener para clicks en la lista
        rafflesListView.setOnItemClickListener(new MyRafflesItemClickListener(this, 0));
    }
    
    /**
     * Queries getUserRaffles for the current user and role, and turns a null result into an empty
     * list. It then shows either the empty state or a fresh adapter, so the list is rebuilt on
     * every call.
     */
    public final void loadRaffles() {
        try {
            // DIAGNÓSTICO PARA PRODUCCIÓN
            android.util.Log.e("MY_RAFFLES", "=== DIAGNÓSTICO PRODUCCIÓN ===");
            android.util.Log.e("MY_RAFFLES", "Loading raffles for user: " + username + ", type: " + userType);
            
            // Obtener rifas del usuario desde la base de datos local
            raffles = databaseHelper.getUserRaffles(username, userType);
            
            if (raffles == null) {
                android.util.Log.e("MY_RAFFLES", "✗ ERROR: getUserRaffles returned null");
                raffles = new ArrayList<>();
            } else {
                android.util.Log.e("MY_RAFFLES", "✓ Loaded " + raffles.size() + " raffles");
                for (Object obj : raffles) {
                    Raffle r = (Raffle) obj;
                    android.util.Log.e("MY_RAFFLES", "  - Rifa: " + r.getRaffleName() + " (ID: " + r.getId() + ")");
                }
            }
            
            if (raffles.isEmpty()) {
                // Mostrar mensaje vacío
                rafflesListView.setVisibility(View.GONE);
                emptyStateLayout.setVisibility(View.VISIBLE);
                
                // Aplicar animación suave
                emptyStateLayout.setAlpha(0f);
                emptyStateLayout.setScaleX(0.8f);
                emptyStateLayout.setScaleY(0.8f);
                emptyStateLayout.setVisibility(View.VISIBLE);
                
                emptyStateLayout.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .setInterpolator(new android.view.animation.OvershootInterpolator(1.2f))
                    .start();
            } else {
                // Ocultar mensaje vacío y mostrar lista
                emptyStateLayout.setVisibility(View.GONE);
                rafflesListView.setVisibility(View.VISIBLE);
                
                // Crear y establecer el adaptador
                RaffleListAdapter adapter = new RaffleListAdapter();
                adapter.context = this;
                adapter.raffles = raffles;
                adapter.role = userType;
                adapter.setOnDeleteClickListener(new MyRafflesAdapterListener(this));
                adapter.setOnManageVendorsClickListener(new MyRafflesAdapterListener(this));
                adapter.setOnEditClickListener(new MyRafflesAdapterListener(this));
                
                rafflesListView.setAdapter(adapter);
            }
        } catch (Exception e) {
            android.util.Log.e("MyRafflesActivity", "Error loading raffles", e);
            Toast.makeText(this, "Error al cargar las rifas: " + e.getMessage(), Toast.LENGTH_LONG).show();
            
            // Asegurar una lista no nula en caso de error
            if (raffles == null) {
                raffles = new ArrayList<>();
            }
        }
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onResume follows this callback and reloads again, so a result with request code 1 causes
        // two loads.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Recargar rifas
            loadRaffles();
        }
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        
        // Resume AdMob banner
        if (adView != null) {
            adView.resume();
        }
        
        // Recargar rifas cada vez que se vuelve a mostrar esta actividad
        loadRaffles();
    }
    
    @Override
    public final void onPause() {
        // Pause AdMob banner
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    
    @Override
    public final void onDestroy() {
        // Destroy AdMob banner
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
