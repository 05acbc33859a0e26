/*
 * Collects buyer details and one payment for a raffle ticket, tracks how much of the ticket price
 * is still owed, and returns everything to the calling screen as a result Intent. onCreate reads
 * the ticket and raffle from Intent extras and loads the raffle's payment methods from the
 * database. For a sold ticket it prefills the form from extras, from a TICKETS_JSON list or from
 * the database. Every load path assigns the shared paymentHistory list before anything sums it;
 * getTotalPaid, updateBalanceText and updatePaymentUI all derive totals from that list. The save
 * button runs validatePayment and then saveTicket, which appends the new payment and returns the
 * totals and the serialized history.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BuyerFormActivity extends AppCompatActivity {
    private static final String TAG = "BuyerFormActivity";

    public EditText nameInput;
    public EditText addressInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText amountInput;
    public EditText annotationInput;  // Campo de anotación
    public TextView priceText;
    public TextView balanceText;
    public RadioGroup paymentRadioGroup;
    public RadioButton fullPaymentRadio;
    public RadioButton partialPaymentRadio;

    /**
     * Fallback ticket number when the caller sends no TICKET_NUMBER extra.
     */
    public static final int DEFAULT_INT = 0;
    // Componentes UI para historial
    public RecyclerView recyclerView;
    public PaymentHistoryAdapter paymentAdapter;
    public CheckBox autoShareCheck;
    public CheckBox annotationCheck;
    /**
     * Payments already recorded for this ticket. getTotalPaid sums it and saveTicket appends the
     * new payment to it. It stays null until one of onCreate's load branches assigns it, so
     * summing it before that point throws.
     */
    public List<PaymentRecord> paymentHistory;
    /**
     * Parsed from the PRICE extra. It falls back to 0 when the extra is missing or does not parse;
     * updatePaymentUI then sees total paid 0 >= 0 and disables the payment controls.
     */
    public double ticketPrice;
    /**
     * Mexican-Spanish currency format used for the price and balance labels, so 150.0 is shown as
     * "$150.00".
     */
    public NumberFormat currencyFormat;
    public String username;

    // Variables para métodos de pago
    public TextView paymentMethodsLabel;
    public TextView paymentMethodsText;
    public List<PaymentMethod> paymentMethods;
    /**
     * Filled by loadPaymentMethods from the raffle record, together with sorteoNumber. Both stay
     * null when raffleId is -1 or the raffle is not found.
     */
    public String imagePath;
    public String sorteoNumber;
    /**
     * Set only on the sold path, when a ticket with the same number is found in TICKETS_JSON or in
     * the database. The change-ticket button forwards buyer data only when it is non-null.
     */
    public Ticket ticket;

    public int ticketNumber;
    public String raffleName;
    public String organizer;
    public String price;
    public String date;
    public String lottery;
    public DatabaseHelper dbHelper;
    /**
     * -1 means no raffle id was passed. loadPaymentMethods and the database lookup both skip their
     * work in that case.
     */
    public long raffleId;
    /**
     * Decides whether onCreate tries to prefill buyer data and payment history or starts with an
     * empty form.
     */
    public boolean isSold;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called");

        try {
            // Inflation is wrapped so that a failing layout ends the screen with a toast. The
            // return prevents every later findViewById from running against views that were never
            // created.
            setContentView(R.layout.activity_buyer_form);
        } catch (Exception e) {
            Log.e(TAG, "Error setting content view", e);
            Toast.makeText(this, "Error al cargar la vista", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));

        // Obtener TODOS los datos del Intent
        ticketNumber = getIntent().getIntExtra("TICKET_NUMBER", DEFAULT_INT);
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");
        organizer = getIntent().getStringExtra("ORGANIZER");
        price = getIntent().getStringExtra("PRICE");
        date = getIntent().getStringExtra("DATE");
        lottery = getIntent().getStringExtra("LOTTERY");
        username = getIntent().getStringExtra("USERNAME");
        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1);
        isSold = getIntent().getBooleanExtra("IS_SOLD", false);

        // Validar datos esenciales
        if (raffleName == null) raffleName = "";
        if (organizer == null) organizer = "";
        if (price == null) price = "0";
        if (date == null) date = "";
        if (lottery == null) lottery = "";
        if (username == null) username = "";

        Log.d(TAG, "=== BuyerFormActivity Data ===");
        Log.d(TAG, "Ticket: " + ticketNumber + ", RaffleId: " + raffleId + ", isSold: " + isSold);
        Log.d(TAG, "RaffleName: " + raffleName);
        Log.d(TAG, "Price: " + price);
        Log.d(TAG, "TICKETS_JSON present: " + (getIntent().getStringExtra("TICKETS_JSON") != null));
        Log.d(TAG, "DISPLAY_NUMBERS: " + getIntent().getStringExtra("DISPLAY_NUMBERS"));

        // Inicializar Database Helper
        dbHelper = new DatabaseHelper(this);

        // Convertir precio a double
        try {
            // Plain numbers such as "150" or "150.5" parse. Text such as "$150" or "150,00" throws
            // and leaves the price at 0.
            ticketPrice = Double.parseDouble(price);
            Log.d(TAG, "Parsed price: " + ticketPrice);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error parsing price: " + price, e);
            ticketPrice = 0;
        }

        // Inicializar vistas
        TextView titleText = findViewById(R.id.titleText);
        String displayText;

        // Recibe los IDs formateados para mostrar en título
        String displayNumbers = getIntent().getStringExtra("DISPLAY_NUMBERS");
        // DISPLAY_NUMBERS holds newline-separated ticket labels for a multi-ticket purchase. For
        // example, "007\n012" is shown as "007, 012"; without it the title shows the single ticket
        // number.
        if (displayNumbers != null && !displayNumbers.isEmpty()) {
            displayText = getString(R.string.numbers_text, displayNumbers.replace("\n", ", "));
        } else {
            displayText = getString(R.string.header_ticket_number, ticketNumber);
        }
        titleText.setText(displayText);

        nameInput = findViewById(R.id.nameInput);
        addressInput = findViewById(R.id.addressInput);
        phoneInput = findViewById(R.id.phoneInput);
        emailInput = findViewById(R.id.emailInput);
        amountInput = findViewById(R.id.amountInput);
        annotationInput = findViewById(R.id.annotationInput);  // ✅ Inicializar campo de anotación
        priceText = findViewById(R.id.priceText);
        balanceText = findViewById(R.id.balanceText);
        paymentRadioGroup = findViewById(R.id.paymentRadioGroup);
        fullPaymentRadio = findViewById(R.id.fullPaymentRadio);
        partialPaymentRadio = findViewById(R.id.partialPaymentRadio);
        
        // Configurar historial
        recyclerView = findViewById(R.id.paymentsRecyclerView);
        // The adapter starts empty and receives the history later through updatePaymentUI.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        paymentAdapter = new PaymentHistoryAdapter();
        recyclerView.setAdapter(paymentAdapter);
        autoShareCheck = findViewById(R.id.autoShareCheck);
        annotationCheck = findViewById(R.id.annotationCheck);
        paymentMethodsLabel = findViewById(R.id.paymentMethodsLabel);
        paymentMethodsText = findViewById(R.id.paymentMethodsText);

        // The price label is set once here. Later changes happen only in the balance label.
        priceText.setText(currencyFormat.format(ticketPrice));

        // Cargar métodos de pago
        loadPaymentMethods();

        // Configurar listeners
        paymentRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Choosing full payment fills in the amount still owed and locks the field. For
            // example, a price of 100 with 40 paid writes "60.00". Choosing partial payment
            // unlocks the field and empties it.
            if (checkedId == R.id.fullPaymentRadio) {
                // getTotalPaid iterates paymentHistory, which is assigned further down; this is
                // safe only because the listener fires after onCreate has set the list. Locale.US,
                // like the fill-ins below, keeps a dot that validatePayment can parse back.
                amountInput.setText(String.format(Locale.US, "%.2f", ticketPrice - getTotalPaid()));
                amountInput.setEnabled(false);
            } else {
                amountInput.setEnabled(true);
                // A sold ticket opened with full payment also made the field unfocusable.
                amountInput.setFocusable(true);
                amountInput.setFocusableInTouchMode(true);
                // An empty text makes the TextWatcher return before updateBalanceText, so the
                // balance label keeps its previous value until a new amount is typed.
                amountInput.setText("");
            }
        });

        // Configurar TextWatcher para limitar a 2 decimales y actualizar balance
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the edits made by setText calls elsewhere in this
                // class.
                String str = s.toString();
                // An empty field is left alone: no truncation and no balance refresh.
                if (str.isEmpty()) return;

                // ✅ Validar que no tenga más de 2 decimales
                if (str.contains(".")) {
                    // Only a dot is treated as the decimal mark. For "12.345", posDecimal is 2 and
                    // length is 6, which gives 3 decimals, so the text becomes "12.34".
                    int posDecimal = str.indexOf(".");
                    int cantDecimales = str.length() - posDecimal - 1;

                    if (cantDecimales > 2) {
                        // Truncar a 2 decimales
                        amountInput.setText(str.substring(0, posDecimal + 3));
                        amountInput.setSelection(amountInput.getText().length());
                        return;
                    }
                }

                // Actualizar balance en tiempo real
                updateBalanceText();
            }
        });

        // Listener para mostrar/ocultar campo de anotación
        annotationCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The container is looked up on each toggle. When the layout lacks it, both the
            // visibility change and the clearing are skipped.
            View annotationContainer = findViewById(R.id.annotationContainer);
            if (annotationContainer != null) {
                annotationContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Si se desmarca, limpiar el campo
                if (!isChecked) {
                    // Unchecking empties the text so that re-checking starts blank. saveTicket
                    // also ignores the text while the box is unchecked.
                    annotationInput.setText("");
                }
            }
        });

        // Cargar datos del boleto si existen
        if (isSold) {
            // Al salir de este bloque se omite la búsqueda en TICKETS_JSON y en la base de datos
            loadExistingData:
            {
                // Primero intentar cargar desde el Intent (si se están pasando)
                boolean isSold = getIntent().getBooleanExtra("IS_SOLD", false);
                // This local shadows the field and reads the same extra, so inside this branch it
                // is true.
                Log.d(TAG, "loadExistingTicketData - IS_SOLD: " + isSold);

                if (isSold) {
                    // First source: buyer data passed directly in the Intent. It is used only when
                    // BUYER_NAME is non-empty; otherwise control falls through to TICKETS_JSON or
                    // the database.
                    String buyerName = getIntent().getStringExtra("BUYER_NAME");
                    String buyerAddress = getIntent().getStringExtra("BUYER_ADDRESS");
                    String buyerPhone = getIntent().getStringExtra("BUYER_PHONE");
                    String buyerEmail = getIntent().getStringExtra("BUYER_EMAIL");
                    String payment = getIntent().getStringExtra("PAYMENT");
                    String balance = getIntent().getStringExtra("BALANCE");

                    Log.d(TAG, "Datos del Intent - Name: " + buyerName + ", Address: " + buyerAddress + ", Phone: " + buyerPhone);

                    // Si tenemos datos básicos, usar esos directamente
                    if (buyerName != null && !buyerName.isEmpty()) {
                        nameInput.setText(buyerName);
                        addressInput.setText(buyerAddress != null ? buyerAddress : "");
                        phoneInput.setText(buyerPhone != null ? buyerPhone : "");
                        emailInput.setText(buyerEmail != null ? buyerEmail : "");

                        // Cargar anotación si existe
                        String annotation = getIntent().getStringExtra("ANNOTATION");
                        Log.d(TAG, "Annotation from Intent: '" + annotation + "'");
                        if (annotation != null && !annotation.isEmpty()) {
                            // setChecked(true) fires the listener only when the box was unchecked
                            // before, so the container is also shown explicitly just below.
                            annotationCheck.setChecked(true);
                            annotationInput.setText(annotation);

                            // ✅ Asegurarse de que el contenedor del campo de anotación se muestre
                            View annotationContainer = findViewById(R.id.annotationContainer);
                            if (annotationContainer != null) {
                                annotationContainer.setVisibility(View.VISIBLE);
                            }
                            Log.d(TAG, "Annotation loaded from Intent and field shown");
                        }

                        // Cargar payment history del Intent si existe
                        paymentHistory = new ArrayList<>();
                        String historyJson = getIntent().getStringExtra("PAYMENT_HISTORY");
                        if (historyJson != null) {
                            Log.d(TAG, "Found PAYMENT_HISTORY in intent");
                            try {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type for Gson. fromJson
                                // can return null, for example for an empty string, hence the
                                // check.
                                List<PaymentRecord> intentHistory = gson.fromJson(historyJson,
                                        new TypeToken<List<PaymentRecord>>(){}.getType());
                                if (intentHistory != null) {
                                    paymentHistory.addAll(intentHistory);
                                    Log.d(TAG, "Loaded " + paymentHistory.size() + " payments from intent");
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error parsing payment history from intent", e);
                            }
                        }

                        // Si no hay history pero sí payment, crear un registro
                        if (paymentHistory.isEmpty() && payment != null && !payment.isEmpty()) {
                            try {
                                double paymentAmount = Double.parseDouble(payment);
                                if (paymentAmount > 0) {
                                    PaymentRecord record = new PaymentRecord(paymentAmount, "abono", username);
                                    paymentHistory.add(record);
                                    Log.d(TAG, "Created payment history from simple payment: " + paymentAmount);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error parsing payment: " + payment);
                            }
                        }

                        // This path refreshes the UI and then leaves the labelled block, skipping
                        // the JSON and database lookups. It does not run the full-payment prefill
                        // used on the other sold paths.
                        updatePaymentUI();
                        break loadExistingData;
                    }
                }

                // Si no vienen datos en el Intent, cargar desde TICKETS_JSON o desde la base de datos
                String ticketsJson = getIntent().getStringExtra("TICKETS_JSON");
                if (ticketsJson != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Ticket>>(){}.getType();
                    List<Ticket> tickets = gson.fromJson(ticketsJson, type);

                    for (Ticket t : tickets) {
                        if (t.getNumber() == ticketNumber) {
                            this.ticket = t;
                            break;
                        }
                    }
                } else {
                    // ✅ Si no hay JSON, cargar desde la base de datos
                    Log.d(TAG, "No TICKETS_JSON received, loading ticket from DB");
                    try {
                        Log.d(TAG, "loadTicketFromDatabase - raffleId: " + raffleId + ", ticketNumber: " + ticketNumber);
                        // Third source: the raffle's stored ticket JSON.
                        if (raffleId == -1) {
                            Log.w(TAG, "raffleId is -1, cannot load from database");
                        } else {
                            String ticketsData = dbHelper.getRaffleTickets(raffleId);
                            Log.d(TAG, "Tickets data length: " + (ticketsData != null ? ticketsData.length() : "null"));

                            // The brace check skips parsing when the stored text holds no JSON
                            // object, for example "[]".
                            if (ticketsData != null && !ticketsData.isEmpty() && ticketsData.contains("{")) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<List<Ticket>>(){}.getType();
                                List<Ticket> ticketList = gson.fromJson(ticketsData, type);

                                Log.d(TAG, "Loaded " + ticketList.size() + " tickets from database");

                                // Buscar el ticket específico
                                for (Ticket t : ticketList) {
                                    if (t.getNumber() == ticketNumber) {
                                        this.ticket = t;
                                        Log.d(TAG, "Found ticket #" + ticketNumber + " in database - isSold: " + t.isSold() + ", buyerName: " + t.getBuyerName());
                                        break;
                                    }
                                }

                                if (ticket == null) {
                                    Log.w(TAG, "Ticket #" + ticketNumber + " NOT found in database");
                                }
                            } else {
                                Log.w(TAG, "No valid tickets data in database");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading ticket from database", e);
                    }
                }

                if (ticket != null) {
                    nameInput.setText(ticket.getBuyerName());
                    addressInput.setText(ticket.getBuyerAddress());
                    phoneInput.setText(ticket.getBuyerPhone());
                    emailInput.setText(ticket.getBuyerEmail());

                    // Cargar anotación si existe
                    String annotation = ticket.getAnnotation();
                    Log.d(TAG, "Loading annotation for ticket " + ticket.getNumber() + ": '" + annotation + "'");
                    if (annotation != null && !annotation.isEmpty()) {
                        annotationCheck.setChecked(true);
                        annotationInput.setText(annotation);

                        // ✅ Asegurarse de que el contenedor del campo de anotación se muestre
                        View annotationContainer = findViewById(R.id.annotationContainer);
                        if (annotationContainer != null) {
                            annotationContainer.setVisibility(View.VISIBLE);
                        }
                        Log.d(TAG, "Annotation field shown and populated");
                    }

                    ticket.setTicketPrice(ticketPrice);

                    // ✅ Cargar el payment history del ticket
                    paymentHistory = ticket.getPaymentHistory();
                    Log.d(TAG, "Loaded payment history from ticket: " +
                            (paymentHistory != null ? paymentHistory.size() + " items" : "null"));

                    // Si no hay payment history, crear lista vacía
                    if (paymentHistory == null) {
                        paymentHistory = new ArrayList<>();
                        Log.d(TAG, "Payment history was null, created new list");
                    } else {
                        // ✅ Crear una copia del historial
                        paymentHistory = new ArrayList<>(paymentHistory);
                        Log.d(TAG, "Created copy of payment history with " + paymentHistory.size() + " items");
                    }

                    // Si tenía un pago anterior pero sin history, convertirlo
                    if (paymentHistory.isEmpty()) {
                        String oldPayment = ticket.getPayment();
                        Log.d(TAG, "No payment history, checking old payment field: " + oldPayment);
                        if (oldPayment != null && !oldPayment.isEmpty()) {
                            try {
                                double oldPaymentAmount = Double.parseDouble(oldPayment);
                                if (oldPaymentAmount > 0) {
                                    PaymentRecord legacyRecord = new PaymentRecord(oldPaymentAmount, "abono", username);
                                    paymentHistory.add(legacyRecord);
                                    Log.d(TAG, "Converted old payment to history: " + oldPaymentAmount);
                                }
                            } catch (NumberFormatException e) {
                                Log.e(TAG, "Error parsing old payment: " + oldPayment);
                            }
                        }
                    }

                    // Actualizar UI con el historial
                    updatePaymentUI();

                    // Si está seleccionado pago completo, rellenar el saldo pendiente
                    if (fullPaymentRadio.isChecked()) {
                        double paid = getTotalPaid();
                        double remaining = ticketPrice - paid;
                        if (remaining > 0) {
                            amountInput.setText(String.format(Locale.US, "%.2f", remaining));
                        } else {
                            amountInput.setText("0.00");
                        }
                        // Deshabilitar edición si la opción de pago completo está seleccionada
                        amountInput.setEnabled(false);
                        amountInput.setFocusable(false);
                        amountInput.setFocusableInTouchMode(false);
                    }
                } else {
                    // Cargar datos del Intent como respaldo
                    nameInput.setText(getIntent().getStringExtra("BUYER_NAME"));
                    addressInput.setText(getIntent().getStringExtra("BUYER_ADDRESS"));
                    phoneInput.setText(getIntent().getStringExtra("BUYER_PHONE"));

                    // The history starts empty, so the whole price counts as owed.
                    paymentHistory = new ArrayList<>();
                    updatePaymentUI();

                    // Si está seleccionado pago completo, rellenar el saldo pendiente
                    if (fullPaymentRadio.isChecked()) {
                        double paid = getTotalPaid();
                        double remaining = ticketPrice - paid;
                        if (remaining > 0) {
                            amountInput.setText(String.format(Locale.US, "%.2f", remaining));
                        } else {
                            amountInput.setText("0.00");
                        }
                        // Deshabilitar edición si la opción de pago completo está seleccionada
                        amountInput.setEnabled(false);
                        amountInput.setFocusable(false);
                        amountInput.setFocusableInTouchMode(false);
                    }
                }
            }
        } else {
            // Boleto NO vendido - inicializar vacío
            paymentHistory = new ArrayList<>();
            updatePaymentUI();

            // Deshabilitar por defecto cuando es pago completo
            if (fullPaymentRadio.isChecked()) {
                amountInput.setText(String.format(Locale.US, "%.2f", ticketPrice - getTotalPaid()));
                amountInput.setEnabled(false);
            }
        }

        // Configurar botones
        Button btnSave = findViewById(R.id.btnSavePurchase);
        Button btnCancel = findViewById(R.id.btnCancelPurchase);
        Button btnShare = findViewById(R.id.btnShare);
        Button btnChangeTicket = findViewById(R.id.btnChangeTicket);

        // Verificar que los botones se encuentren correctamente
        if (btnShare == null) {
            Log.e(TAG, "btnShare es null - no se encontró en el layout");
        } else {
            Log.d(TAG, "btnShare encontrado, visibility: " + btnShare.getVisibility() + ", enabled: " + btnShare.isEnabled());
        }

        btnShare.setOnClickListener(new BuyerFormClickListener(this, 1));

        // Finishing without setResult hands the caller RESULT_CANCELED, so nothing is saved.
        btnCancel.setOnClickListener(v -> finish());

        // Returns a change request instead of a save. The caller can tell the two apart by the
        // ACTION extra, which saveTicket never sets.
        btnChangeTicket.setOnClickListener(v -> {
            // Asegurar que los datos se pasen completamente
            Intent result = new Intent();
            result.putExtra("ACTION", "CHANGE_TICKET");
            result.putExtra("OLD_TICKET_NUMBER", ticketNumber);

            // Pasar todos los datos necesarios para futuras referencias
            result.putExtra("RAFFLE_NAME", raffleName);
            result.putExtra("PRICE", price);
            result.putExtra("ORGANIZER", organizer);
            result.putExtra("DATE", date);
            result.putExtra("USERNAME", username);
            result.putExtra("LOTTERY", lottery);
            result.putExtra("UNIT", getIntent().getStringExtra("UNIT"));
            result.putExtra("RAFFLE_ID", raffleId);

            // Pasar datos del boleto actual si existen
            if (ticket != null) {
                result.putExtra("BUYER_NAME", ticket.getBuyerName());
                result.putExtra("BUYER_ADDRESS", ticket.getBuyerAddress());
                result.putExtra("BUYER_PHONE", ticket.getBuyerPhone());
                result.putExtra("BUYER_EMAIL", ticket.getBuyerEmail());
                result.putExtra("ANNOTATION", ticket.getAnnotation());  // Pasar anotación
                result.putExtra("PAYMENT", ticket.getPayment());
                result.putExtra("BALANCE", ticket.getBalance());

                // Pasar el history actualizado
                if (paymentHistory != null && !paymentHistory.isEmpty()) {
                    Gson gson = new Gson();
                    result.putExtra("PAYMENT_HISTORY", gson.toJson(paymentHistory));
                }
            }

            setResult(RESULT_OK, result);
            finish();
        });

        // Validation must pass first. saveTicket itself accepts any amount, including one above
        // the balance.
        btnSave.setOnClickListener(v -> {
            if (BuyerFormActivity.validatePayment(this)) {
                BuyerFormActivity.saveTicket(this);
            }
        });
    }

    // == Métodos para los métodos de pago de la rifa ==

    private void loadPaymentMethods() {
        // Loads the raffle to get its payment methods, image path and draw number, then renders
        // the methods. The early returns skip rendering, so the labels keep their layout-defined
        // visibility.
        Log.d(TAG, "loadPaymentMethods: raffleId = " + raffleId);
        if (raffleId == -1) {
            Log.e(TAG, "raffleId es -1");
            return;
        }

        Raffle raffle = dbHelper.getRaffleById(raffleId);
        if (raffle == null) {
            Log.e(TAG, "No se encontró la rifa con ID: " + raffleId);
            return;
        }

        Log.d(TAG, "Raffle encontrada: " + raffle.getRaffleName());
        paymentMethods = raffle.getPaymentMethods();
        imagePath = raffle.getImagePath();
        sorteoNumber = raffle.getSorteoNumero();

        Log.d(TAG, "Métodos de pago cargados: " + (paymentMethods != null ? paymentMethods.size() : "null"));
        Log.d(TAG, "Sorteo número: " + sorteoNumber);
        Log.d(TAG, "Imagen de la rifa: " + (imagePath == null ? "null" : imagePath));

        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            Log.d(TAG, "Detalle de métodos de pago:");
            for (PaymentMethod method : paymentMethods) {
                Log.d(TAG, "  - Tipo: " + method.getType() + ", Habilitado: " + method.isEnabled()
                        + ", Detalles: " + method.getDetails());
            }
        } else {
            Log.w(TAG, "No hay métodos de pago configurados para esta rifa");
        }

        displayPaymentMethods();
    }

    /**
     * Renders one bullet line per enabled method in the form "• name: details". Both views are
     * hidden when the list is missing or empty or when no method is enabled.
     */
    private void displayPaymentMethods() {
        // Guards against being called before the views are looked up in onCreate.
        if (paymentMethodsText == null || paymentMethodsLabel == null) {
            Log.e(TAG, "displayPaymentMethods: Vistas no inicializadas");
            return;
        }

        if (paymentMethods == null || paymentMethods.isEmpty()) {
            paymentMethodsLabel.setVisibility(View.GONE);
            paymentMethodsText.setVisibility(View.GONE);
            return;
        }

        // Listar solo los métodos habilitados
        StringBuilder builder = new StringBuilder();
        boolean hasEnabled = false;
        for (PaymentMethod method : paymentMethods) {
            if (method.isEnabled()) {
                builder.append("• ");
                builder.append(method.getDisplayName());
                builder.append(": ");
                builder.append(method.getDetails());
                builder.append("\n");
                hasEnabled = true;
            }
        }

        if (hasEnabled) {
            paymentMethodsText.setText(builder.toString());
            paymentMethodsLabel.setVisibility(View.VISIBLE);
            paymentMethodsText.setVisibility(View.VISIBLE);
        } else {
            paymentMethodsLabel.setVisibility(View.GONE);
            paymentMethodsText.setVisibility(View.GONE);
        }
    }

    // == Métodos para la lógica de pagos ==

    public final void updateBalanceText() {
        // The balance shown is price minus recorded payments minus the amount being typed, clamped
        // at zero. For example, 100 − 30 − 50 gives $20.00, and 100 − 30 − 90 shows $0.00.
        // Unparseable text counts as 0, so "1,000" counts as 0 here even though validatePayment
        // strips the comma.
        double total = getTotalPaid();
        double pendingAmount = 0;

        try {
            pendingAmount = Double.parseDouble(amountInput.getText().toString());
        } catch (NumberFormatException e) {
            pendingAmount = 0;
        }

        double balance = ticketPrice - total - pendingAmount;
        balanceText.setText(currencyFormat.format(Math.max(0, balance)));
    }

    /**
     * Sums the recorded amounts; an empty list gives 0. It needs paymentHistory to be non-null.
     */
    public final double getTotalPaid() {
        double total = 0;
        for (PaymentRecord record : paymentHistory) {
            total += record.getAmount();
        }
        return total;
    }

    /**
     * Pushes the history to the adapter, refreshes the balance, and locks the payment controls
     * once the ticket is paid in full. Nothing here unlocks them again.
     */
    public final void updatePaymentUI() {
        Log.d(TAG, "updatePaymentUI called - History size: " + (paymentHistory != null ? paymentHistory.size() : "null"));

        // Log detallado del historial
        if (paymentHistory != null) {
            for (int i = 0; i < paymentHistory.size(); i++) {
                PaymentRecord record = paymentHistory.get(i);
                Log.d(TAG, "Payment " + i + ": Amount=" + record.getAmount() +
                        ", Type=" + record.getPaymentType() +
                        ", Vendor=" + record.getVendorName() +
                        ", Date=" + record.getFormattedDate());
            }
        }

        paymentAdapter.setPaymentHistory(paymentHistory);
        updateBalanceText();

        // Deshabilitar campos si el boleto está completamente pagado
        if (getTotalPaid() >= ticketPrice) {
            paymentRadioGroup.setEnabled(false);
            amountInput.setEnabled(false);
            fullPaymentRadio.setEnabled(false);
            partialPaymentRadio.setEnabled(false);
        }
    }

    // == Métodos para los botones de acción ==

    public static boolean validatePayment(BuyerFormActivity activity) {
        // Validar nombre
        if (activity.nameInput.getText().toString().isEmpty()) {
            // Only a fully empty name is rejected; whitespace alone passes because the text is not
            // trimmed.
            Toast.makeText(activity, "Por favor ingrese el nombre del comprador", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Obtener monto desde el campo
        String amountText = activity.amountInput.getText().toString();
        // The amount is derived the same way saveTicket derives it, so the value that was
        // validated is the value that gets stored.
        double paymentAmount = 0;

        // Caso especial: pago completo con campo vacío
        if (amountText.isEmpty() && activity.fullPaymentRadio.isChecked()) {
            // With full payment and an empty field, the amount is whatever is still owed. For
            // example, a price of 100 with 25 paid gives 75.
            paymentAmount = activity.ticketPrice - activity.getTotalPaid();
        } else {
            // Validar monto normal
            try {
                // Commas are dropped as thousands separators, so "1,250.50" becomes 1250.5 and
                // "12,50" becomes 1250.
                paymentAmount = Double.parseDouble(amountText.replace(",", ""));
            } catch (NumberFormatException e) {
                Toast.makeText(activity, "Por favor ingrese un monto válido", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Validar rango de monto
        double remainingBalance = activity.ticketPrice - activity.getTotalPaid();
        // While money is owed, the amount must be above 0 and must not push the total past the
        // price. For example, with a price of 100 and 60 paid, 40 passes while 0 and 40.01 fail.
        // Once the ticket is paid, only zero or negative amounts pass, which lets buyer data be
        // re-saved without adding a payment.
        if (remainingBalance > 0) {
            if (paymentAmount <= 0) {
                Toast.makeText(activity, "El monto debe ser mayor a 0", Toast.LENGTH_SHORT).show();
                return false;
            } else if (activity.getTotalPaid() + paymentAmount > activity.ticketPrice) {
                Toast.makeText(activity, "El monto excede el total del boleto", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (paymentAmount > 0) {
            Toast.makeText(activity, "Este boleto ya está pagado completamente", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Meant to run only after validatePayment has returned true. It re-derives the amount, records
     * it, and returns buyer data plus totals to the caller.
     */
    public static void saveTicket(BuyerFormActivity activity) {
        Log.d(TAG, "saveTicket called - Current history size: " + activity.paymentHistory.size());

        // Obtener el monto del pago actual
        double paymentAmount = 0;
        String amountText = activity.amountInput.getText().toString();

        // Caso especial: pago completo con campo vacío
        if (amountText.isEmpty() && activity.fullPaymentRadio.isChecked()) {
            paymentAmount = activity.ticketPrice - activity.getTotalPaid();
        } else {
            try {
                paymentAmount = Double.parseDouble(amountText.replace(",", ""));
            } catch (NumberFormatException e) {
                paymentAmount = 0;
            }
        }

        // Agregar el nuevo pago al paymentHistory
        if (paymentAmount > 0) {
            String paymentType = activity.fullPaymentRadio.isChecked() ? "pago_completo" : "abono";
            PaymentRecord newPayment = new PaymentRecord(paymentAmount, paymentType, activity.username);
            activity.paymentHistory.add(newPayment);
            Log.d(TAG, "Added new payment: Amount=" + paymentAmount + ", Type=" + paymentType + ", Total history now: " + activity.paymentHistory.size());
        }

        // Crear el resultado
        Intent result = new Intent();
        result.putExtra("TICKET_NUMBER", activity.ticketNumber);
        result.putExtra("BUYER_NAME", activity.nameInput.getText().toString());
        result.putExtra("BUYER_ADDRESS", activity.addressInput.getText().toString());
        result.putExtra("BUYER_PHONE", activity.phoneInput.getText().toString());
        result.putExtra("BUYER_EMAIL", activity.emailInput.getText().toString());

        // Agregar anotación si está marcada y tiene texto
        if (activity.annotationCheck.isChecked() && !activity.annotationInput.getText().toString().trim().isEmpty()) {
            result.putExtra("ANNOTATION", activity.annotationInput.getText().toString().trim());
        }

        // Calcular el total pagado y balance
        double totalPaid = activity.getTotalPaid();
        double balance = activity.ticketPrice - totalPaid;

        // Locale.US keeps a dot decimal, so the form can parse PAYMENT back on the next visit.
        result.putExtra("PAYMENT", String.format(Locale.US, "%.2f", totalPaid));
        result.putExtra("BALANCE", String.format(Locale.US, "%.2f", balance));

        // Enviar el payment history completo
        Gson gson = new Gson();
        // The full history is returned as JSON, and this form parses it back from PAYMENT_HISTORY
        // on the next visit.
        result.putExtra("PAYMENT_HISTORY", gson.toJson(activity.paymentHistory));
        result.putExtra("TICKET_PRICE", activity.ticketPrice);

        // Agregar la opción de compartir automáticamente
        result.putExtra("AUTO_SHARE", activity.autoShareCheck.isChecked());

        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    /**
     * These lifecycle overrides only log and defer to the superclass.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d(TAG, "onPause called");
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d(TAG, "onStop called");
    }
}
