/*
 * Pushes locally stored raffles, their images and single tickets to Firestore and Firebase
 * Storage, reading each raffle's Firestore document id from SharedPreferences keyed by user name
 * and local raffle id. syncRaffle is the entry point. When an id is already stored, it reports
 * that id at once, checks the remote image field and starts a SyncTask on a new thread. Otherwise
 * it hands the local raffle to createRaffle, which routes any image through prepareImageUpload and
 * uploadImage before the document is written. syncTicket writes a ticket with pushTicket once an
 * id exists, and buildTicketMap converts a loose field map into the same ticket document shape.
 */
package com.belrivik.rifas.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.belrivik.rifas.DatabaseHelper;
import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.Raffle;
import com.belrivik.rifas.Ticket;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public final class SimpleSyncService {

    private static final String TAG = "SimpleSyncService";

    /** Share-screen callback: the raffle's document id, its public link, and whether it was new. */
    public interface RaffleSyncCallback {
        void onSuccess(String publicId, String link, boolean isNewSync);

        void onError(String error);
    }

    /** Turns the plain SyncCallback result into the share link RaffleLinkCallback builds for RaffleShareActivity. */
    final class RaffleLinkAdapter implements SyncCallback {
        final RaffleSyncCallback callback;
        /**
         * Fixed at construction. The RaffleSyncCallback overload computes it before delegating, so
         * it records whether an id was stored before that call.
         */
        final boolean isNewSync;

        RaffleLinkAdapter(RaffleSyncCallback callback, boolean isNewSync) {
            this.callback = callback;
            this.isNewSync = isNewSync;
        }

        @Override
        public void onSuccess(String documentId) {
            // Builds the share link from the document id, the SHOW_ALL_TICKETS intent extra (true
            // when absent) and the LocaleHelper language. This requires context to be an Activity,
            // because its intent is read here.
            callback.onSuccess(documentId, "https://raffle-share.example/raffle/" + documentId + "?showAll=" + ((android.app.Activity) context).getIntent().getBooleanExtra("SHOW_ALL_TICKETS", true) + "&lang=" + com.belrivik.rifas.LocaleHelper.getLanguage(context), isNewSync);
        }

        @Override
        public void onError(String error) {
            callback.onError(error);
        }
    }

    public final Context context;
    public final FirebaseFirestore firestore;
    public final DatabaseHelper databaseHelper;
    public final Gson gson;

    public SimpleSyncService(Context context) {
        this.context = context;
        // Firestore comes from the FirebaseManager singleton rather than being created per
        // service, so every service instance shares it.
        this.firestore = FirebaseManager.getInstance().getFirestore();
        this.databaseHelper = new DatabaseHelper(context);
        this.gson = new Gson();

        // Registers this instance with FirebaseManager as its sync service, so construction has a
        // side effect beyond this object.
        FirebaseManager.getInstance().setSyncService(this);
    }

    /**
     * Static and independent of instance state. It takes a map of raw ticket fields and returns a
     * document map whose reserved/sold status is derived only from buyerName and balance.
     */
    public static HashMap buildTicketMap(Map map) {
        String display = (String) map.get("displayNumbers");
        // Without displayNumbers the number field is used; if that is also missing, String.valueOf
        // yields the text "null".
        if (display == null)
            display = String.valueOf(map.get("number"));
        // Hyphens become underscores so the value matches the ticket document key used by
        // pushTicket, e.g. "12-34" becomes "12_34".
        String number = display.replace("-", "_");

        Boolean isSold = (Boolean) map.get("isSold");
        Boolean reserved = (Boolean) map.get("reserved");
        Boolean sold = (Boolean) map.get("sold");
        String buyerName = (String) map.get("buyerName");

        // 1. Detectar si tiene saldo
        Object balanceObj = map.get("balance");
        boolean hasBalance = false;
        if (balanceObj != null) {
            try {
                // Limpiamos el string de cualquier símbolo de moneda o espacios para evitar
                // errores de parseo
                String cleanBalance = balanceObj.toString().replaceAll("[^0-9.-]", "");
                double bal = Double.parseDouble(cleanBalance);
                hasBalance = (bal > 0);
            } catch (Exception ignored) {
            }
        }

        // 2. Aplicar lógica de estado
        boolean finalReserved = false;
        boolean finalSold = false;

        // No buyer name means neither reserved nor sold. A buyer with a positive balance is
        // reserved. A buyer with a zero, negative or unparseable balance is sold.
        if (buyerName != null && !buyerName.isEmpty()) {
            if (hasBalance) {
                finalReserved = true;
                finalSold = false;
            } else {
                finalSold = true;
                finalReserved = false;
            }
        }

        // Log de depuración para números específicos
        if (number != null && (number.equals("132") || number.equals("197") || number.equals("165"))) {
            Log.d(TAG, "Debug ticket " + number + ": buyerName=" + buyerName + ", isSold=" + isSold
                    + ", reserved=" + finalReserved + ", sold=" + finalSold);
        }

        HashMap data = new HashMap();
        data.put("number", number);
        data.put("displayNumber", display);
        data.put("reserved", finalReserved);
        data.put("sold", finalSold);
        // An incoming isSold value is kept as given. Only when it is absent is it derived as
        // reserved OR sold.
        data.put("isSold", isSold != null ? isSold : (finalReserved || finalSold));
        data.put("buyerName", buyerName != null ? buyerName : "");
        data.put("buyerPhone", map.get("buyerPhone") != null ? map.get("buyerPhone") : "");
        data.put("vendorName", map.get("vendorName") != null ? map.get("vendorName") : "");
        // The timestamp is the time of conversion, not any time carried in the input map.
        data.put("lastUpdated", System.currentTimeMillis());
        Boolean rf = (Boolean) map.get("reservedFromWeb");
        // The key is left out entirely when the input has no reservedFromWeb value.
        if (rf != null) {
            data.put("reservedFromWeb", rf);
        }
        return data;
    }

    /**
     * Every failure path reports null to the callback: Storage not initialized, or any synchronous
     * exception such as the file failing to open.
     */
    public static void uploadImage(String imagePath, String userName, long raffleId, UploadCallback callback) {
        try {
            File imageFile = new File(imagePath);

            // Crear referencia en Firebase Storage
            FirebaseStorage storage = FirebaseManager.getInstance().getStorage();
            if (storage == null) {
                Log.e(TAG, "Firebase Storage is not initialized!");
                callback.onResult(null);
                return;
            }

            // The millisecond timestamp gives each upload its own object, e.g.
            // raffles/ana/7/<millis>.jpg, so re-uploads do not replace earlier files.
            String imagePathRef = "raffles/" + userName + "/" + raffleId + "/" + System.currentTimeMillis() + ".jpg";

            Log.d(TAG, "Uploading to path: " + imagePathRef);
            StorageReference storageRef = storage.getReference(imagePathRef);

            // Subir archivo
            FileInputStream fis = new FileInputStream(imageFile);

            com.google.android.gms.tasks.Task<com.google.firebase.storage.UploadTask.TaskSnapshot> uploadTask = storageRef
                    .putStream(fis);
            // FirebaseSuccessListener gets the storage reference to finish the success path,
            // UploadFailureListener reports failure, and the open stream is handed to a
            // StreamCloser registered for completion.
            uploadTask.addOnSuccessListener(new FirebaseSuccessListener(2, storageRef, callback)).addOnFailureListener(new UploadFailureListener(callback, 0)).addOnCompleteListener(new StreamCloser(fis));

        } catch (Exception e) {
            Log.e(TAG, "Error uploading image: " + e.getMessage(), e);
            callback.onResult(null);
        }
    }

    public final String getStoredRaffleDocId(String userName, long raffleId) {
        // Key format example: user "ana" with raffle 7 reads "raffle_ana_7" from the "raffle_ids"
        // preferences. It returns null when nothing was stored, which callers treat as "not yet
        // synced".
        SharedPreferences prefs = context.getSharedPreferences("raffle_ids", Context.MODE_PRIVATE);
        String key = "raffle_" + userName + "_" + raffleId;
        return prefs.getString(key, null);
    }

    public final void syncRaffle(String userName, long raffleId, SyncCallback callback) {
        // Primero verificar si ya está sincronizado
        String existingDocId = getStoredRaffleDocId(userName, raffleId);
        if (existingDocId != null) {
            // Success is reported before the image check and the background SyncTask run, so the
            // caller never waits for either.
            callback.onSuccess(existingDocId);

            // Verificar si la rifa tiene una imagen local que necesite subirse
            Raffle localRaffle = databaseHelper.getRaffleById(raffleId);
            if (localRaffle != null && localRaffle.getImagePath() != null
                    && !localRaffle.getImagePath().isEmpty()) {
                Log.d(TAG, "Checking if raffle needs image upload. Local path: " + localRaffle.getImagePath());

                final Raffle finalRaffle = localRaffle;

                // Fetches the remote raffle document so ImageUrlCheckListener can compare it
                // against the local image path before deciding on an upload.
                firestore.collection("raffles").document(existingDocId).get()
                        .addOnSuccessListener(new ImageUrlCheckListener(this, finalRaffle, userName, raffleId, existingDocId))
                        .addOnFailureListener(new LogFailureListener(15));
            } else {
                Log.d(TAG, "No local image to upload for raffle " + raffleId);
            }

            // Runs on a plain new thread, not a Firebase task, and starts whether or not the image
            // check ran.
            new Thread(new SyncTask(0, raffleId, this, existingDocId)).start();
            return;
        }

        // If not synced yet, get from local database and create
        Raffle localRaffle = databaseHelper.getRaffleById(raffleId);
        // Unsynced raffles are created from the local database row. A missing row is reported as
        // an error, not silently ignored.
        if (localRaffle != null) {
            createRaffle(userName, localRaffle, callback);
        } else {
            callback.onError("Raffle not found");
        }
    }

    public final void syncRaffle(String userName, long raffleId, RaffleSyncCallback callback) {
        // Example: with no stored id, isNewSync is true and the share callback later receives the
        // new document id plus its link.
        syncRaffle(userName, raffleId, new RaffleLinkAdapter(callback, getStoredRaffleDocId(userName, raffleId) == null));
    }

    public final void createRaffle(String userName, Raffle localRaffle, SyncCallback callback) {
        // An id of 0 is rejected along with null, before any upload or write begins.
        if (localRaffle == null || localRaffle.getId() == 0) {
            callback.onError("Invalid raffle data");
            return;
        }

        // Preparar datos de la rifa
        HashMap<String, Object> raffleData = new HashMap();
        raffleData.put("localId", localRaffle.getId());
        raffleData.put("username", userName);
        raffleData.put("name", localRaffle.getRaffleName());
        raffleData.put("organizer", localRaffle.getOrganizer());
        raffleData.put("price", localRaffle.getPrice());
        raffleData.put("date", localRaffle.getDate());
        raffleData.put("lottery", localRaffle.getLottery());
        raffleData.put("ticketCount", localRaffle.getTicketCount());
        raffleData.put("sorteoNumero", localRaffle.getSorteoNumero());
        raffleData.put("lastUpdated", System.currentTimeMillis());

        // Debug de la imagen
        Log.d(TAG, "Checking image path: " + localRaffle.getImagePath());

        if (localRaffle.getImagePath() != null && !localRaffle.getImagePath().isEmpty()) {
            Log.d(TAG, "Image path found, uploading to Firebase Storage...");
            // Subir imagen a Firebase Storage
            prepareImageUpload(localRaffle.getImagePath(), userName, localRaffle.getId(),
                    new RaffleCreationUploadCallback(this, raffleData, localRaffle, callback));
        } else {
            Log.d(TAG, "No image path found, creating raffle without image");
            // Crear rifa sin imagen
            firestore.collection("raffles").add(raffleData)
                    .addOnSuccessListener(new com.belrivik.rifas.VendorOrRaffleSuccessListener(this, raffleData, localRaffle, callback))
                    .addOnFailureListener(new CallbackFailureListener(callback, 5));
        }
    }

    public final void pushTicket(String raffleDocId, Ticket ticket) {
        // Usar el número ya formateado de la base de datos local
        String displayNumber;
        String number;

        if (ticket.getDisplayNumbers() != null && !ticket.getDisplayNumbers().isEmpty()) {
            // El número ya viene formateado de la DB local
            displayNumber = ticket.getDisplayNumbers();
            // Hyphens become underscores so the document key matches what buildTicketMap produces
            // for the same ticket.
            number = displayNumber.replace("-", "_"); // Reemplazar guión por guión bajo para Firebase
        } else {
            // Fallback si no hay displayNumbers, usar el int
            displayNumber = String.valueOf(ticket.getNumber());
            number = displayNumber;
        }

        HashMap<String, Object> fields = new HashMap();
        fields.put("number", number);
        fields.put("displayNumber", displayNumber);

        // Determinar estado: reservado (pagos pendientes) o vendido (saldo cero)
        boolean isReserved = ticket.isSold() && ticket.getRemainingBalance() > 0;
        boolean isSold = ticket.isSold() && ticket.getRemainingBalance() <= 0;

        fields.put("reserved", isReserved);
        fields.put("sold", isSold);
        fields.put("isSold", ticket.isSold());
        fields.put("buyerName", ticket.getBuyerName() != null ? ticket.getBuyerName() : "");
        fields.put("buyerPhone", ticket.getBuyerPhone() != null ? ticket.getBuyerPhone() : "");
        fields.put("buyerAddress", ticket.getBuyerAddress() != null ? ticket.getBuyerAddress() : "");
        fields.put("buyerEmail", ticket.getBuyerEmail() != null ? ticket.getBuyerEmail() : "");
        fields.put("vendorName", ticket.getVendorName() != null ? ticket.getVendorName() : "");
        fields.put("annotation", ticket.getAnnotation() != null ? ticket.getAnnotation() : "");
        fields.put("lastUpdated", System.currentTimeMillis());

        // ── Campos de pago ───────────
        fields.put("ticketPrice", ticket.getTicketPrice());
        fields.put("totalPaid", ticket.getTotalPaid());
        fields.put("remainingBalance", ticket.getRemainingBalance());
        fields.put("payment", ticket.getPayment() != null ? ticket.getPayment() : "");
        fields.put("balance", ticket.getBalance() != null ? ticket.getBalance() : "");
        // paymentHistory: guardar como JSON string
        if (ticket.getPaymentHistory() != null && !ticket.getPaymentHistory().isEmpty()) {
            // The payment history is stored as one Gson JSON string rather than a Firestore array.
            // Null or empty histories become an empty string.
            fields.put("paymentHistory", gson.toJson(ticket.getPaymentHistory()));
        } else {
            fields.put("paymentHistory", "");
        }

        // Enviar también el flag reservedFromWeb
        fields.put("reservedFromWeb", ticket.isReservedFromWeb());

        Log.d(TAG, "Syncing ticket " + number + " - reserved: " + isReserved + ", sold: " + isSold);
        Log.d(TAG, "INSTANT SYNC: Sending ticket data to Firestore NOW");

        // The document id is the ticket number, so repeated pushes update one document. The merge
        // keeps any remote fields not included in this map.
        firestore.collection("raffles").document(raffleDocId).collection("tickets").document(number)
                .set(fields, SetOptions.merge())
                .addOnSuccessListener(new SyncLogListener(displayNumber, 2))
                .addOnFailureListener(new LogFailureListener(14));
    }

    public final void syncTicket(String userName, long raffleId, Ticket ticket) {
        // A null ticket returns silently, with no log and no callback.
        if (ticket == null)
            return;

        Log.d(TAG, "INSTANT SYNC: Starting sync for ticket: " + ticket.getDisplayNumbers());

        String existingDocId = getStoredRaffleDocId(userName, raffleId);
        if (existingDocId == null) {
            // La rifa aún no está en Firebase — sincronizarla primero
            syncRaffle(userName, raffleId, new TicketSyncCallback(1, this, ticket));
            return;
        }
        pushTicket(existingDocId, ticket);
    }

    public final void prepareImageUpload(String imagePath, String userName, long raffleId,
            UploadCallback callback) {
        try {
            // Verificar si el archivo existe
            File imageFile = new File(imagePath);
            // A missing file reports null before any authentication is attempted.
            if (!imageFile.exists()) {
                Log.e(TAG, "Image file does not exist: " + imagePath);
                callback.onResult(null);
                return;
            }

            Log.d(TAG, "Image file exists, size: " + imageFile.length() + " bytes");

            // Asegurar que el usuario esté autenticado (incluso anónimamente)
            FirebaseAuth auth = FirebaseManager.getInstance().getAuth();
            FirebaseUser user = auth.getCurrentUser();

            if (user == null) {
                Log.d(TAG, "No authenticated user, signing in anonymously...");
                // Anonymous sign-in runs first. AuthCompleteListener receives all upload arguments
                // so it can call the upload once sign-in completes.
                auth.signInAnonymously()
                        .addOnCompleteListener(new AuthCompleteListener(this, imagePath, userName, raffleId, callback));
            } else {
                Log.d(TAG, "User already authenticated, proceeding with upload");
                uploadImage(imagePath, userName, raffleId, callback);
            }
        } catch (Exception e) {
            // Exceptions raised while checking the file or reading the auth state also end with a
            // null result rather than propagating.
            Log.e(TAG, "Error preparing image upload: " + e.getMessage(), e);
            callback.onResult(null);
        }
    }
}
