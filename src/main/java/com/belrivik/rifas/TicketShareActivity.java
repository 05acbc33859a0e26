/*
 * Shows one raffle ticket on screen and lets it be shared. onCreate loads the layout, looks up
 * views in initViews, copies Intent extras into fields in loadIntentData, then fills the views in
 * populateViews. Those fields are the state that both populateViews and shareTicketText read, so
 * views and extras must be loaded before either runs. The buttons get click listeners built from
 * this activity and a code 0, 1 or 2. populateViews also builds payment-history and prize rows at
 * runtime, a ticket ID and a QR image, drawing a fixed placeholder pattern when encoding fails.
 * Static helpers read stored prizes and draw a gradient ticket border.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TicketShareActivity extends AppCompatActivity {

    /**
     * Views found by initViews; each stays null when the layout has no view with that id, which is
     * why most later uses are null-checked.
     */
    public TextView tvRaffleName, tvLottery, tvDrawDate, tvTicketNumbers;
    public TextView tvBuyerName, tvBuyerAddress, tvBuyerPhone, tvBuyerEmail;
    public TextView tvOrganizer;
    public TextView tvPrice, tvTotalPaid, tvBalance;
    public TextView tvPaymentHistory, tvPaymentMethods;
    public Button btnExtraAccion;
    public ViewGroup ticketLayout;
    /**
     * Filled by loadIntentData from Intent extras; a missing string extra leaves null, which
     * StringBuilder and string concatenation render as the text "null".
     */
    public String raffleName, lottery, drawDate, ticketNumbers;
    public String buyerName, buyerAddress, buyerPhone, buyerEmail;
    /**
     * Read with a default of 0 when the extra is absent, so a missing balance hides the
     * payment-history section unless history entries exist.
     */
    public double price, totalPaid, balance;
    public String raffleImagePath; // RUTA DE LA IMAGEN
    public ImageView ivRaffleImage; // VISTA DE IMAGEN
    public String organizer;
    public String annotation; // ANOTACIONES
    /**
     * Stays null when the matching JSON extra is absent; every reader checks for null and for an
     * empty list before iterating.
     */
    public List<PaymentRecord> paymentHistory; // HISTORIAL DE PAGOS
    public List<PaymentMethod> paymentMethods; // MÉTODOS DE PAGO
    /**
     * Set in onCreate before populateViews and before any share, both of which format every amount
     * through it.
     */
    public NumberFormat currencyFormat;
    public Button btnShareText, btnShareImage;
    public String raffleNumber;
    public TextView tvRaffleNumber;

    /**
     * Any exception from the steps below lands in the catch, which shows the message in a toast
     * and closes the screen instead of showing a half-filled ticket.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TicketShareActivity", "onCreate: INICIO");

        try {
            // 1. CARGAR LAYOUT
            setContentView(com.belrivik.rifas.R.layout.activity_ticket_share);
            Log.d("TicketShareActivity", "Layout cargado OK");

            // 2. CONFIGURAR ACTIONBAR
            if (getSupportActionBar() != null) {
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle("Compartir Boleto");
                actionBar.setDisplayHomeAsUpEnabled(true);
                Log.d("TicketShareActivity", "ActionBar configurado OK");
            }

            // 3. INICIALIZAR CURRENCY FORMAT
            currencyFormat = NumberFormat
                    .getCurrencyInstance(new Locale("es", "MX"));
            // The es-MX currency format turns 1500.5 into "$1,500.50".
            Log.d("TicketShareActivity", "Currency format OK");

            // 4. PRIMERO CARGAR VISTAS (IMPORTANTE: antes de cargar datos)
            initViews();

            // 5. LUEGO CARGAR DATOS DEL INTENT
            Log.d("TicketShareActivity", "Intentando cargar datos");
            // Must follow initViews and precede populateViews, since populateViews reads both the
            // view fields and the data fields.
            loadIntentData();

            // 6. MOSTRAR INFORMACIÓN EN LAS VISTAS
            Log.d("TicketShareActivity", "Intentando mostrar información");
            populateViews();

            // 7. CONFIGURAR LISTENERS
            if (btnShareText != null) {
                // Each button gets its own listener carrying this activity and a distinct code: 0
                // for text, 1 for image, 2 for the extra action.
                btnShareText.setOnClickListener(new TicketShareClickListener(this, 0));
                Log.d("TicketShareActivity", "Botón compartir texto configurado OK");
            }

            if (btnShareImage != null) {
                btnShareImage.setOnClickListener(new TicketShareClickListener(this, 1));
                Log.d("TicketShareActivity", "Botón compartir imagen configurado OK");
            }

            if (btnExtraAccion != null) {
                btnExtraAccion.setOnClickListener(new TicketShareClickListener(this, 2));
            }

            Log.d("TicketShareActivity", "onCreate: COMPLETADO EXITOSAMENTE");
        } catch (Exception e) {
            Log.e("TicketShareActivity", "ERROR FATAL en onCreate: " + e.getMessage(), e);
            e.printStackTrace();
            // Mostrar toast con el error
            Toast.makeText(this, "Error: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Only assigns fields from findViewById; a missing id yields null rather than an exception,
     * and the null logs record which lookups failed.
     */
    public final void initViews() {
        try {
            ticketLayout = (ViewGroup) findViewById(R.id.llTicket);
            String found = "OK";
            String missing = "NULL";
            Log.d("TicketShareActivity", "ticketLayout: " + (ticketLayout != null ? found : missing));
            tvRaffleName = (TextView) findViewById(R.id.tvRaffleName);
            Log.d("TicketShareActivity", "tvRaffleName: " + (tvRaffleName != null ? found : missing));
            tvOrganizer = (TextView) findViewById(R.id.tvOrganizer);
            this.tvLottery = (TextView) findViewById(R.id.tvLottery);
            this.tvDrawDate = (TextView) findViewById(R.id.tvDrawDate);
            this.tvTicketNumbers = (TextView) findViewById(R.id.tvTicketNumbers);
            this.tvBuyerName = (TextView) findViewById(R.id.tvBuyerName);
            this.tvBuyerAddress = (TextView) findViewById(R.id.tvBuyerAddress);
            this.tvBuyerPhone = (TextView) findViewById(R.id.tvBuyerPhone);
            this.tvBuyerEmail = (TextView) findViewById(R.id.tvBuyerEmail);
            this.tvPrice = (TextView) findViewById(R.id.tvPrice);
            this.tvTotalPaid = (TextView) findViewById(R.id.tvTotalPaid);
            this.tvBalance = (TextView) findViewById(R.id.tvBalance);
            this.tvPaymentHistory = (TextView) findViewById(R.id.tvPaymentHistory);
            this.tvPaymentMethods = (TextView) findViewById(R.id.tvPaymentMethods);
            ivRaffleImage = (ImageView) findViewById(R.id.ivRaffleImage);
            tvRaffleNumber = (TextView) findViewById(R.id.tvRaffleNumber);
            btnExtraAccion = (Button) findViewById(R.id.btnextraAccion);
            btnShareText = (Button) findViewById(R.id.btnShareText);
            btnShareImage = (Button) findViewById(R.id.btnShareImage);
            Log.d("TicketShareActivity", "tvPaymentMethods: " + (tvPaymentMethods != null ? found : missing));
            Log.d("TicketShareActivity", "ivRaffleImage: " + (ivRaffleImage != null ? found : missing));
            Log.d("TicketShareActivity", "btnShareText: " + (btnShareText != null ? found : missing));
            Log.d("TicketShareActivity", "btnShareImage: " + (btnShareImage != null ? found : missing));
            Log.d("TicketShareActivity", "Todas las vistas inicializadas");
        } catch (Exception e) {
            Log.e("TicketShareActivity", "Error en initializeViewsOneByOne: " + e.getMessage(), e);
            // Rethrown so the catch in onCreate handles it and finishes the activity.
            throw e;
        }
    }

    public final void loadIntentData() {
        raffleNumber = getIntent().getStringExtra("SORTEO_NUMERO");
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");

        organizer = getIntent().getStringExtra("ORGANIZER");
        lottery = getIntent().getStringExtra("LOTTERY");
        drawDate = getIntent().getStringExtra("DATE");
        ticketNumbers = getIntent().getStringExtra("TICKET_NUMBERS");
        buyerName = getIntent().getStringExtra("BUYER_NAME");
        buyerAddress = getIntent().getStringExtra("BUYER_ADDRESS");
        buyerPhone = getIntent().getStringExtra("BUYER_PHONE");
        buyerEmail = getIntent().getStringExtra("BUYER_EMAIL");
        annotation = getIntent().getStringExtra("ANNOTATION");
        price = getIntent().getDoubleExtra("PRICE", 0);
        totalPaid = getIntent().getDoubleExtra("TOTAL_PAID", 0);
        balance = getIntent().getDoubleExtra("BALANCE", 0);

        // Long number lists are cut only when the string exceeds 5000 characters and splits into
        // more than 100 parts. For example, 1500 four-digit numbers joined by ", " give 8998
        // characters and become "0001, …, 0100... y 1400 más". A long string with 100 parts or
        // fewer is kept as is.
        if (ticketNumbers != null && ticketNumbers.length() > 5000) {
            Log.w("TicketShareActivity",
                    "Ticket numbers string too long: " + ticketNumbers.length() + " chars");
            // Reducir la cadena
            String[] parts = ticketNumbers.split(", ");
            if (parts.length > 100) {
                StringBuilder shortenedNumbers = new StringBuilder();
                for (int i = 0; i < 100; i++) { // Mostrar solo 100 números
                    if (i > 0)
                        shortenedNumbers.append(", ");
                    shortenedNumbers.append(parts[i]);
                }
                // The shortened string replaces the field, so the screen, the shared text, the
                // ticket ID and the QR text all use it.
                ticketNumbers = shortenedNumbers.append("... y ")
                        .append(parts.length - 100)
                        .append(" más")
                        .toString();

                // Posted half a second later on the current thread's looper, so it runs after
                // onCreate has finished building the screen.
                new Handler().postDelayed(new ShareActivityRunnable(this, 2),
                        500);
            }
        }

        String paymentHistoryJson = getIntent().getStringExtra("PAYMENT_HISTORY_JSON");
        if (paymentHistoryJson != null) {
            Gson gson = new Gson();
            Type historyType = new TypeToken<List<PaymentRecord>>() {
            }.getType();
            // The anonymous TypeToken subclass keeps the generic type List<PaymentRecord>, which
            // Gson needs to build PaymentRecord elements rather than plain maps.
            paymentHistory = gson.fromJson(paymentHistoryJson, historyType);
        }

        // CARGAR MÉTODOS DE PAGO DESDE JSON
        String paymentMethodsJson = getIntent().getStringExtra("PAYMENT_METHODS_JSON");

        if (paymentMethodsJson != null) {
            // Usar Gson para deserializar la lista
            Gson gson = new Gson();
            Type typeListaMetodos = new TypeToken<List<PaymentMethod>>() {
            }.getType();

            paymentMethods = gson.fromJson(paymentMethodsJson, typeListaMetodos);

            // Debug para verificar
            StringBuilder logMsg = new StringBuilder("Métodos de pago cargados: ");
            if (paymentMethods != null) {
                logMsg.append(paymentMethods.size());
            } else {
                logMsg.append("0");
            }
            Log.d("TicketShareActivity", logMsg.toString());
        } else {
            Log.d("TicketShareActivity", "No se recibieron métodos de pago en el intent");
        }
        // Recibir ruta de la imagen
        raffleImagePath = getIntent().getStringExtra("RAFFLE_IMAGE_PATH");

        // Registrar la ruta recibida
        if (raffleImagePath != null) {
            Log.d("TicketShareActivity", "Ruta de imagen recibida: " + raffleImagePath);
        }
    }

    /**
     * Fills every section from the fields. Sections whose data is absent are set to GONE, and
     * containers are cleared before rows are added, so the method works on any combination of
     * extras.
     */
    public final void populateViews() {
        // Información del sorteo (estática)
        tvRaffleName.setText(raffleName);
        tvOrganizer.setText("Organizador: " + organizer);

        // Mostrar lotería
        if (tvLottery != null) {
            tvLottery.setText(lottery);
        }

        // Mostrar fecha del sorteo
        tvDrawDate.setText(drawDate);

        tvTicketNumbers.setText(ticketNumbers);

        // Información del comprador
        tvBuyerName.setText(buyerName);
        tvBuyerAddress.setText(buyerAddress);
        tvBuyerPhone.setText(buyerPhone);
        tvBuyerEmail.setText(buyerEmail);

        // Información de pago
        if (tvPrice != null) {
            tvPrice.setText(currencyFormat.format(price));
        }
        if (tvTotalPaid != null) {
            tvTotalPaid.setText("Total pagado: " + currencyFormat.format(totalPaid));
        }
        if (tvBalance != null) {
            tvBalance.setText("Saldo pendiente: " + currencyFormat.format(balance));
        }

        // Mostrar historial de abonos
        LinearLayout llPaymentHistory = findViewById(R.id.llPaymentHistory);
        TextView tvTotalPaidHistory = findViewById(R.id.tvTotalPaidHistory);
        TextView tvRemainingBalance = findViewById(R.id.tvRemainingBalance);
        LinearLayout llHistoryContainer = findViewById(R.id.llHistoryContainer);

        // Mostrar u ocultar la sección según corresponda
        if (llPaymentHistory != null) {
            // The history block appears when money is still owed or any payment exists; with a
            // balance of 0 and no history it is hidden.
            if (balance > 0 || (paymentHistory != null && !paymentHistory.isEmpty())) {
                llPaymentHistory.setVisibility(View.VISIBLE);

                // Actualizar totales
                if (tvTotalPaidHistory != null) {
                    tvTotalPaidHistory.setText(currencyFormat.format(totalPaid));
                }

                if (tvRemainingBalance != null) {
                    tvRemainingBalance.setText(currencyFormat.format(balance));
                }

                // Mostrar historial detallado
                if (llHistoryContainer != null && paymentHistory != null
                        && !paymentHistory.isEmpty()) {
                    // Clearing first keeps rows from doubling if the views are filled again.
                    llHistoryContainer.removeAllViews();

                    for (PaymentRecord record : paymentHistory) {
                        // Crear vista para cada abono
                        LinearLayout historyItem = new LinearLayout(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        historyItem.setLayoutParams(params);
                        historyItem.setOrientation(LinearLayout.VERTICAL);
                        historyItem.setPadding(0, 4, 0, 4);

                        TextView tvTitle = new TextView(this);
                        // Any payment type other than "abono" is labelled as a full payment.
                        String type = record.getPaymentType().equals("abono") ? "Abono" : "Pago completo";
                        StringBuilder titleLog = new StringBuilder();
                        titleLog.append("• ");
                        titleLog.append(type);
                        titleLog.append(": ");
                        titleLog.append(currencyFormat.format(record.getAmount()));
                        tvTitle.setText(titleLog.toString());
                        tvTitle.setTextSize(11);
                        tvTitle.setTextColor(Color.parseColor("#333333"));
                        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);

                        TextView tvDate = new TextView(this);
                        StringBuilder dateText = new StringBuilder();
                        dateText.append("  ");
                        dateText.append(record.getFormattedDate());
                        dateText.append(" - ");
                        dateText.append(record.getVendorName());
                        tvDate.setText(dateText.toString());
                        tvDate.setTextSize(10);
                        tvDate.setTextColor(Color.parseColor("#666666"));
                        tvDate.setPadding(20, 0, 0, 0);

                        historyItem.addView(tvTitle);
                        historyItem.addView(tvDate);

                        llHistoryContainer.addView(historyItem);
                    }
                }
            } else {
                llPaymentHistory.setVisibility(View.GONE);
            }
        }

        // Mostrar historial de abonos en TextView
        if (paymentHistory != null && !paymentHistory.isEmpty()) {
            StringBuilder history = new StringBuilder("HISTORIAL DE PAGOS:\n\n");
            for (PaymentRecord record : paymentHistory) {
                String type = record.getPaymentType().equals("abono") ? "Abono" : "Pago completo";
                StringBuilder historyLog = new StringBuilder();
                historyLog.append("• ");
                historyLog.append(type);
                historyLog.append(": ");
                historyLog.append(currencyFormat.format(record.getAmount()));
                historyLog.append("\n  ");
                historyLog.append(record.getFormattedDate());
                historyLog.append("\n  Vendedor: ");
                historyLog.append(record.getVendorName());
                historyLog.append("\n\n");
                history.append(historyLog);
            }
            tvPaymentHistory.setText(history.toString());
            tvPaymentHistory.setVisibility(View.VISIBLE);
        } else {
            tvPaymentHistory.setVisibility(View.GONE);
        }

        // Mostrar métodos de pago en TextView
        if (paymentMethods != null && !paymentMethods.isEmpty() && tvPaymentMethods != null) {
            StringBuilder methods = new StringBuilder("MÉTODOS DE PAGO:\n\n");

            for (PaymentMethod method : paymentMethods) {
                if (method.isEnabled()) {
                    StringBuilder methodLog = new StringBuilder();
                    methodLog.append("• ");
                    methodLog.append(method.getDisplayName());
                    methodLog.append(":\n  ");
                    methodLog.append(method.getDetails());
                    methodLog.append("\n\n");
                    methods.append(methodLog);
                }
            }
            tvPaymentMethods.setText(methods.toString());
            tvPaymentMethods.setVisibility(View.VISIBLE);
        } else if (tvPaymentMethods != null) {
            tvPaymentMethods.setVisibility(View.GONE);
        }

        // ✅ MOSTRAR IMAGEN SI EXISTE
        if (raffleImagePath != null && !raffleImagePath.isEmpty() && ivRaffleImage != null) {
            try {
                File imgFile = new File(raffleImagePath);
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(raffleImagePath);
                    if (myBitmap != null) {
                        ivRaffleImage.setImageBitmap(myBitmap);
                        ivRaffleImage.setVisibility(View.VISIBLE);
                        Log.d("TicketShareActivity", "Imagen cargada exitosamente");
                    } else {
                        Log.e("TicketShareActivity", "No se pudo decodificar la imagen");
                    }
                } else {
                    Log.e("TicketShareActivity", "El archivo de imagen no existe: " + raffleImagePath);
                }
            } catch (Exception e) {
                Log.e("TicketShareActivity", "Error al cargar la imagen: " + e.getMessage(), e);
                e.printStackTrace();
            }
        }

        // Mostrar número de rifa
        if (tvRaffleNumber != null && raffleNumber != null && !raffleNumber.isEmpty()) {
            tvRaffleNumber.setText("RIFA #" + raffleNumber);
            tvRaffleNumber.setVisibility(View.VISIBLE);
        } else if (tvRaffleNumber != null) {
            tvRaffleNumber.setVisibility(View.GONE);
        }

        // ID del boleto
        TextView tvTicketIdValue = findViewById(R.id.tvTicketIdValue);
        if (tvTicketIdValue != null) {
            // The ID changes on every call because the current time goes into the hashed string;
            // null numbers append the text "null".
            StringBuilder idBuilder = new StringBuilder();
            idBuilder.append(ticketNumbers);
            idBuilder.append(raffleNumber);
            idBuilder.append(System.currentTimeMillis());
            // Convertir a hexadecimal
            int idHash = idBuilder.toString().hashCode();
            // The absolute hash is written in upper-case hex, so a hash of 255 gives "ID: FF".
            String hexId = Integer.toHexString(Math.abs(idHash)).toUpperCase();

            // Truncar si es muy largo
            if (hexId.length() > 8) {
                hexId = hexId.substring(0, 8);
            }
            tvTicketIdValue.setText("ID: " + hexId);
        }

        // Organizador debajo del número
        TextView tvOrganizerCode = findViewById(R.id.tvOrganizer);
        if (tvOrganizerCode != null && organizer != null && !organizer.isEmpty()) {
            tvOrganizerCode.setText("Organizador: " + organizer);
            tvOrganizerCode.setVisibility(View.VISIBLE);
        } else if (tvOrganizerCode != null) {
            tvOrganizerCode.setVisibility(View.GONE);
        }

        // ✅ GENERAR Y MOSTRAR CÓDIGO QR
        try {
            ImageView ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
            if (ivQRCode == null) {
                Log.e("TicketShareActivity", "No se encontró ImageView para QR");
            } else {
                // Crear contenido para el QR (enlace a la rifa si existe)
                String textoQR;
                // With a raffle number the QR holds a link built from that number; otherwise it
                // holds the ticket numbers and the raffle name.
                if (raffleNumber != null && !raffleNumber.isEmpty()) {
                    textoQR = "https://app.example/raffle/" + raffleNumber;
                } else {
                    textoQR = "Boleto #" + ticketNumbers + " - " + raffleName;
                }

                Log.d("TicketShareActivity", "Generando QR para: " + textoQR);

                // Generar el QR; si falla se usa el QR simple de respaldo
                try {
                    // A failure here is caught just below and replaced by the fixed placeholder
                    // image.
                    Bitmap bitmapQR = QrEncoder.encode(textoQR);
                    ivQRCode.setImageBitmap(bitmapQR);
                    ivQRCode.setVisibility(View.VISIBLE);
                    Log.d("TicketShareActivity", "QR generado exitosamente");

                } catch (Exception e2) {
                    Log.e("TicketShareActivity", "Error con BarcodeEncoder: " + e2.getMessage());
                    showFallbackQr(ivQRCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TicketShareActivity", "Error general en QR: " + e.getMessage());
            // The view is looked up again because the earlier variable is out of scope in this
            // catch.
            ImageView ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
            if (ivQRCode != null) {
                showFallbackQr(ivQRCode);
            }
        }

        // ✅ MOSTRAR ANOTACIONES (si existen)
        LinearLayout llAnnotations = findViewById(R.id.llAnnotations);
        TextView tvAnnotationsText = findViewById(R.id.tvAnnotationsText);

        if (annotation != null && !annotation.isEmpty() && llAnnotations != null && tvAnnotationsText != null) {
            tvAnnotationsText.setText(annotation);
            llAnnotations.setVisibility(View.VISIBLE);
        } else if (llAnnotations != null) {
            llAnnotations.setVisibility(View.GONE);
        }

        // Mostrar premios
        LinearLayout llPrizes = findViewById(R.id.llPrizes);
        if (llPrizes != null) {
            llPrizes.removeAllViews();

            // Obtener lista de premios del intent
            String[] premiosArray = getIntent().getStringArrayExtra("PRIZES");

            // Sin premios se muestra solo el premio mayor
            if (premiosArray == null || premiosArray.length == 0) {
                premiosArray = new String[]{"Premio Mayor"};
            }

            for (int i = 0; i < premiosArray.length; i++) {
                LinearLayout premioRow = new LinearLayout(this);
                premioRow.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                premioRow.setOrientation(LinearLayout.HORIZONTAL);
                premioRow.setPadding(0, 4, 0, 4);

                TextView tvLabel = new TextView(this);
                // Zero width with weight 1 on both label and value splits the row into two equal
                // halves.
                tvLabel.setLayoutParams(new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, // height
                        1.0f)); // weight
                // Labels depend on position: a single prize is always the top prize; with several,
                // indexes 0 to 3 get names and index 4 and above get a numeral, so index 4 shows
                // "5° premio:".
                if (premiosArray.length == 1)
                    tvLabel.setText("Premio Mayor:");
                else {
                    switch (i) {
                        case 0:
                            tvLabel.setText("Premio Mayor:");
                            break;
                        case 1:
                            tvLabel.setText("Segundo premio:");
                            break;
                        case 2:
                            tvLabel.setText("Tercer premio:");
                            break;
                        case 3:
                            tvLabel.setText("Cuarto premio:");
                            break;
                        default:
                            tvLabel.setText((i + 1) + "° premio:");
                            break;
                    }
                }
                tvLabel.setTextColor(Color.parseColor("#7C3F00"));
                tvLabel.setTextSize(12);
                tvLabel.setTypeface(Typeface.DEFAULT_BOLD);

                TextView tvPrizes = new TextView(this);
                tvPrizes.setLayoutParams(new LinearLayout.LayoutParams(
                        0, // width = 0 para que use weight
                        LinearLayout.LayoutParams.WRAP_CONTENT, // height
                        1.0f)); // weight
                tvPrizes.setText(premiosArray[i]);
                tvPrizes.setTextColor(Color.parseColor("#DC2626"));
                tvPrizes.setTextSize(12);
                tvPrizes.setTypeface(Typeface.DEFAULT_BOLD);
                tvPrizes.setGravity(Gravity.END);

                premioRow.addView(tvLabel);
                premioRow.addView(tvPrizes);
                llPrizes.addView(premioRow);
            }
        }
    }

    /** The prizes typed when the raffle was created, kept in raffle_prefs under its base name; null when none were. */
    public static String[] prizesOf(Context context, String raffleName) {
        // Seller and general suffixes are removed so every variant of a raffle shares one key:
        // "Rifa Auto - Vendedor 3" reads "prizes_Rifa Auto". Gson returns null for a null JSON
        // string, which happens when the key is absent.
        String baseName = raffleName.replace(" - GENERAL", "").replaceAll(" - Vendedor \\d+", "");
        return new Gson().fromJson(context.getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE).getString("prizes_" + baseName, null), String[].class);
    }

    // Dibuja un marco redondeado con degradado y un brillo en la esquina superior izquierda
    public static void drawTicketBorder(Canvas canvas, int width, int height) {
        // The stroke is 4 px on a rectangle inset 8 px from each edge with 16 px corner radius;
        // the gradient runs diagonally from the top-left to the bottom-right corner and ends on
        // the colour it starts with.
        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4.0f);
        borderPaint.setShader(new LinearGradient(0.0f, 0.0f, width, height,
                new int[]{Color.parseColor("#6366F1"), Color.parseColor("#8B5CF6"), Color.parseColor("#6366F1")},
                new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(8.0f, 8.0f, width - 8, height - 8), 16.0f, 16.0f, borderPaint);

        Paint glowPaint = new Paint();
        glowPaint.setAntiAlias(true);
        // Alpha 80 of 255 scales the radial shader, so the white centre fading to transparent over
        // 100 px stays faint.
        glowPaint.setAlpha(80);
        glowPaint.setShader(new RadialGradient(50.0f, 50.0f, 100.0f,
                new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#00FFFFFF")},
                new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(50.0f, 50.0f, 100.0f, glowPaint);
    }

    /**
     * Draws a fixed 150×150 image that does not encode any text; it only gives the QR slot
     * something to show. Errors are logged and leave the view unchanged.
     */
    public static void showFallbackQr(ImageView ivQRCode) {
        try {
            // Crear un Bitmap simple como respaldo
            Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            // Pintura negra de relleno
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);

            // Dibujar un mini QR simple (cuadrados en las esquinas)
            // Esquina superior izquierda
            drawQrPattern(canvas, paint, 0, 0);
            // Esquina superior derecha
            drawQrPattern(canvas, paint, 108, 0);
            // Esquina inferior izquierda
            drawQrPattern(canvas, paint, 0, 108);

            // Dibujar algunos puntos fijos (para simular datos)
            for (int i = 8; i < 17; i += 2) {
                for (int j = 8; j < 17; j += 2) {
                    if ((i + j) % 3 == 0) {
                        canvas.drawRect(i * 6, j * 6, (i + 1) * 6, (j + 1) * 6, paint);
                    }
                }
            }

            ivQRCode.setImageBitmap(bitmap);
            ivQRCode.setVisibility(View.VISIBLE);
            Log.d("TicketShareActivity", "QR simple generado");

        } catch (Exception e) {
            Log.e("TicketShareActivity", "Error generando QR simple: " + e.getMessage());
        }
    }

    // Método auxiliar para dibujar patrón de QR
    public static void drawQrPattern(Canvas canvas, Paint paint, int startX, int startY) {
        // Dibujar un cuadrado pequeño (como en los QR)
        for (int i = 0; i < 7; i++) {
            // Líneas horizontales
            canvas.drawRect(startX + i * 6, startY, startX + (i + 1) * 6, startY + 6, paint);
            // Each pass draws one 6 px cell on each of the four sides of a 42 px ring: the top row
            // at y 0, the bottom row at y 36, the left column at x 0 and the right column at x 36.
            canvas.drawRect(startX + i * 6, startY + 36, startX + (i + 1) * 6, startY + 42, paint);
            // Líneas verticales
            canvas.drawRect(startX, startY + i * 6, startX + 6, startY + (i + 1) * 6, paint);
            canvas.drawRect(startX + 36, startY + i * 6, startX + 42, startY + (i + 1) * 6, paint);
        }

        // Cuadro interno
        for (int i = 2; i < 5; i++) {
            // Fills cells 2 to 4 in both directions, an 18 px solid block from 12 to 30 px,
            // leaving a one-cell white gap inside the ring.
            for (int j = 2; j < 5; j++) {
                canvas.drawRect(startX + i * 6, startY + j * 6, startX + (i + 1) * 6, startY + (j + 1) * 6, paint);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate behaves like the back button; returning true marks the
        // event handled.
        onBackPressed();
        return true;
    }

    /**
     * Reads the same fields as populateViews, so it depends on loadIntentData having run; email,
     * annotations, history, methods and raffle number are added only when present.
     */
    public final void shareTicketText() {
        // Construir mensaje de texto
        StringBuilder mensaje = new StringBuilder();
        mensaje.append("🎫 BOLETO DE RIFA 🎫\n\n");
        mensaje.append("━━━━━━━━━━━━━━━━━━━━\n");
        mensaje.append("🎯 ").append(raffleName).append("\n");
        mensaje.append("━━━━━━━━━━━━━━━━━━━━\n\n");

        mensaje.append("📌 Números: ").append(ticketNumbers).append("\n\n");
        mensaje.append("👤 DATOS DEL COMPRADOR\n");
        mensaje.append("Nombre: ").append(buyerName).append("\n");
        mensaje.append("Dirección: ").append(buyerAddress).append("\n");
        mensaje.append("Teléfono: ").append(buyerPhone).append("\n");
        if (buyerEmail != null && !buyerEmail.isEmpty()) {
            mensaje.append("Correo: ").append(buyerEmail).append("\n");
        }
        mensaje.append("\n");

        if (annotation != null && !annotation.isEmpty()) {
            mensaje.append("📝 ANOTACIONES\n");
            mensaje.append(annotation).append("\n\n");
        }

        mensaje.append("💰 INFORMACIÓN DE PAGO\n");
        mensaje.append("Precio: ").append(currencyFormat.format(price)).append("\n");
        mensaje.append("Total pagado: ").append(currencyFormat.format(totalPaid)).append("\n");
        mensaje.append("Saldo pendiente: ").append(currencyFormat.format(balance)).append("\n\n");

        if (paymentHistory != null && !paymentHistory.isEmpty()) {
            mensaje.append("📋 HISTORIAL DE PAGOS\n");
            for (PaymentRecord record : paymentHistory) {
                // Same rule as on screen: only "abono" reads as a partial payment, and each line
                // carries amount and date but not the vendor.
                String type = record.getPaymentType().equals("abono") ? "Abono" : "Pago completo";
                mensaje.append("• ").append(type).append(": ")
                        .append(currencyFormat.format(record.getAmount()))
                        .append(" - ").append(record.getFormattedDate()).append("\n");
            }
            mensaje.append("\n");
        }

        mensaje.append("📅 Fecha del sorteo: ").append(drawDate).append("\n");
        mensaje.append("🎰 Lotería: ").append(lottery).append("\n");
        mensaje.append("🏢 Organizador: ").append(organizer).append("\n");

        // MÉTODOS DE PAGO EN TEXTO PLANO
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            mensaje.append("\n💳 MÉTODOS DE PAGO\n");
            for (PaymentMethod method : paymentMethods) {
                if (method.isEnabled()) {
                    mensaje.append("• ").append(method.getDisplayName())
                            .append(": ").append(method.getDetails()).append("\n");
                }
            }
            mensaje.append("\n");
        }
        mensaje.append("¡Mucha suerte! 🍀\n\n");

        if (raffleNumber != null && !raffleNumber.isEmpty()) {
            mensaje.append("━━━━━━━━━━━━━━━━━━━━\n");
            mensaje.append("Rifa #").append(raffleNumber).append("\n");
            mensaje.append("━━━━━━━━━━━━━━━━━━━━");
        }

        // Crear Intent para compartir (ACTION_SEND)
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mensaje.toString());
        // The subject repeats the numbers, so a shortened list also appears shortened here.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Boleto de Rifa - " + ticketNumbers);

        // Mostrar opciones de aplicaciones disponibles
        startActivity(Intent.createChooser(shareIntent, "Compartir boleto por:"));
    }
}
