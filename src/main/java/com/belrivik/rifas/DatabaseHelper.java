/*
 * Keeps the raffle app's data in an on-device SQLite database through one SQLiteOpenHelper: owner
 * accounts, raffles, per-raffle vendor logins, draw results, and a scratch table for tickets
 * waiting on a draw. Tickets have no rows of their own. Each raffle keeps its whole ticket list as
 * a Gson JSON array in tickets_data, so every ticket edit reads that string, changes the parsed
 * list and writes the full string back. Passwords are stored only as PasswordHasher.hash(username,
 * password), and the login checks recompute that value to compare. Vendor raffles are found
 * through a naming rule, a raffle name containing " - Vendedor <name>", which the lookup and
 * rename methods both depend on.
 */
package com.belrivik.rifas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Each public method gets the database from getReadableDatabase or getWritableDatabase when it
 * runs and closes its cursors before it returns on the normal path. Callers therefore keep no
 * cursor or connection state between calls. The only shared state is the database file itself,
 * including the lazily created temp_sorteo_tickets table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "BelrivikRifas.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on
     * existing installs, while fresh installs go straight to onCreate at this version. A schema
     * change therefore needs both an onCreate edit and a matching oldVersion < N branch in
     * onUpgrade.
     */
    private static final int DATABASE_VERSION = 7;

    // Tabla de usuarios
    private static final String TABLE_USERS = "users";
    /**
     * Users and vendors both name their key column "id". hashStoredPasswords queries the literal
     * "id" on either table and depends on this.
     */
    private static final String COL_USER_ID = "id";
    private static final String COL_USERNAME = "username";
    /**
     * Holds PasswordHasher.hash(username, password). checkUser compares against a freshly computed
     * hash, so a value written here without hashing would match only if it happened to equal its
     * own hash.
     */
    private static final String COL_PASSWORD = "password";

    // Tabla de rifas
    private static final String TABLE_RAFFLES = "raffles";
    private static final String COL_RAFFLE_ID = "id";
    /**
     * The owner's username. getUserRaffles filters on it with an exact match.
     */
    private static final String COL_RAFFLE_USER = "username";
    private static final String COL_RAFFLE_NAME = "raffle_name";
    private static final String COL_ORGANIZER = "organizer";
    /**
     * The price is stored as TEXT and is not parsed by any method here. Report totals come from
     * the per-ticket payment and balance strings instead.
     */
    private static final String COL_PRICE = "price";
    private static final String COL_DATE = "date";
    private static final String COL_LOTTERY = "lottery";
    /**
     * The declared size of the raffle. getReportData adds it to the total ticket count,
     * createInitialTickets numbers tickets 1..ticket_count, and createTicketsForRange reads it to
     * choose the zero-padding width.
     */
    private static final String COL_TICKET_COUNT = "ticket_count";
    /**
     * A JSON array of Ticket objects. It stays NULL after the plain addRaffle inserts until
     * updateRaffleTickets, updateTicketsData or one of the ticket creators writes it.
     */
    private static final String COL_TICKETS_DATA = "tickets_data";
    /**
     * Either the value the caller passed or a 17-character value from generateSorteoNumber.
     * addRaffle and addRaffleWithCompleteData each fill it on insert.
     */
    private static final String COL_SORTEO_NUMERO = "sorteo_numero";
    /**
     * A JSON array of PaymentMethod objects. It is left NULL when the list passed on insert is
     * null or empty.
     */
    private static final String COL_PAYMENT_METHODS = "payment_methods";
    /**
     * Left NULL on insert when the path is null or empty. The 7-argument updateRaffle keeps the
     * existing value when passed null.
     */
    private static final String COL_IMAGE_PATH = "image_path";

    // Tabla de vendedores
    private static final String TABLE_VENDORS = "vendors";
    private static final String COL_VENDOR_ID = "id";
    private static final String COL_VENDOR_USERNAME = "username";
    /**
     * Hashed with the vendor's own username as the first argument, the same pairing checkVendor
     * uses.
     */
    private static final String COL_VENDOR_PASSWORD = "password";
    private static final String COL_VENDOR_NAME = "vendor_name";
    /**
     * The single raffle a vendor is attached to. updateVendorName follows this id to rename that
     * raffle and the vendor name inside its tickets.
     */
    private static final String COL_VENDOR_RAFFLE_ID = "raffle_id";
    private static final String COL_VENDOR_OWNER = "owner_username";
    /**
     * 1 for active and 0 for inactive. checkVendor admits only rows with 1, and addVendor writes 1
     * explicitly, as does the column default.
     */
    private static final String COL_VENDOR_ACTIVE = "is_active";

    // Tabla de sorteos
    private static final String TABLE_SORTEOS = "sorteos";
    private static final String COL_SORTEO_ID = "id";
    /**
     * The raffle a draw belongs to. hasSorteoBeenDone counts rows by this column alone, whatever
     * the draw type.
     */
    private static final String COL_SORTEO_RAFFLE_ID = "raffle_id";
    /**
     * Both save methods write this as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order, so
     * getSorteosByRaffleId's DESC order lists the newest draw first.
     */
    private static final String COL_SORTEO_DATE = "date";
    private static final String COL_SORTEO_WINNERS = "winners"; // JSON de tickets ganadores
    /**
     * Stored as the caller passed it. No method here reads meaning from it.
     */
    private static final String COL_SORTEO_TYPE = "type";

    /**
     * Passes a null cursor factory. SQLiteOpenHelper does not open or create the file until the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. It must produce the same four tables
     * that onUpgrade reaches from any older version, because later code does not know which path
     * built the schema. temp_sorteo_tickets is not part of this: saveTempSorteoTickets creates it
     * on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Crear tabla de usuarios
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + " (" +
                COL_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_USERNAME + " TEXT UNIQUE NOT NULL, " +
                COL_PASSWORD + " TEXT NOT NULL)";
        db.execSQL(CREATE_USERS_TABLE);

        // Crear tabla de rifas
        String CREATE_RAFFLES_TABLE = "CREATE TABLE " + TABLE_RAFFLES + " (" +
                COL_RAFFLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_RAFFLE_USER + " TEXT NOT NULL, " +
                COL_RAFFLE_NAME + " TEXT NOT NULL, " +
                COL_ORGANIZER + " TEXT NOT NULL, " +
                COL_PRICE + " TEXT NOT NULL, " +
                COL_DATE + " TEXT NOT NULL, " +
                COL_LOTTERY + " TEXT NOT NULL, " +
                COL_TICKET_COUNT + " INTEGER NOT NULL, " +
                COL_TICKETS_DATA + " TEXT, " +
                COL_SORTEO_NUMERO + " TEXT, " +
                COL_PAYMENT_METHODS + " TEXT, " +
                COL_IMAGE_PATH + " TEXT)";
        // Raffles is created ahead of vendors and sorteos, whose foreign keys name raffles(id).
        db.execSQL(CREATE_RAFFLES_TABLE);


        // Crear tabla de vendedores
        String CREATE_VENDORS_TABLE = "CREATE TABLE " + TABLE_VENDORS + " (" +
                COL_VENDOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_VENDOR_USERNAME + " TEXT UNIQUE NOT NULL, " +
                COL_VENDOR_PASSWORD + " TEXT NOT NULL, " +
                COL_VENDOR_NAME + " TEXT NOT NULL, " +
                COL_VENDOR_RAFFLE_ID + " INTEGER NOT NULL, " +
                COL_VENDOR_OWNER + " TEXT NOT NULL, " +
                COL_VENDOR_ACTIVE + " INTEGER DEFAULT 1, " +
                "FOREIGN KEY (" + COL_VENDOR_RAFFLE_ID + ") REFERENCES " + TABLE_RAFFLES + "(" + COL_RAFFLE_ID + "))";
        // The UNIQUE username spans all vendors of all raffles. A second vendor with the same
        // username makes addVendor's insert return -1, so addVendor returns false.
        db.execSQL(CREATE_VENDORS_TABLE);

        // Crear tabla de sorteos
        String CREATE_SORTEOS_TABLE = "CREATE TABLE " + TABLE_SORTEOS + " (" +
                COL_SORTEO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_SORTEO_RAFFLE_ID + " INTEGER NOT NULL, " +
                COL_SORTEO_DATE + " TEXT NOT NULL, " +
                COL_SORTEO_WINNERS + " TEXT NOT NULL, " +
                COL_SORTEO_TYPE + " TEXT NOT NULL, " +
                "FOREIGN KEY (" + COL_SORTEO_RAFFLE_ID + ") REFERENCES " + TABLE_RAFFLES + "(" + COL_RAFFLE_ID + "))";
        // Sorteos stores winners as JSON text and has no per-ticket rows, just like
        // raffles.tickets_data.
        db.execSQL(CREATE_SORTEOS_TABLE);
    }

    /**
     * The branches are cumulative and run in ascending order. For example, an install at version 4
     * skips the first three branches and runs the vendors table, the sorteos table and then
     * password hashing. No branch drops a table, so existing rows carry over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Each schema step is wrapped so that a failure, such as a column that already exists,
            // is printed and the later steps still run.
            try {
                db.execSQL("ALTER TABLE " + TABLE_RAFFLES + " ADD COLUMN " + COL_SORTEO_NUMERO + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_RAFFLES + " ADD COLUMN " + COL_PAYMENT_METHODS + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 4) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_RAFFLES + " ADD COLUMN " + COL_IMAGE_PATH + " TEXT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This DDL repeats onCreate's vendors definition. Both copies must stay identical so that
        // upgraded and fresh installs share one schema.
        if (oldVersion < 5) {
            try {
                // Crear tabla de vendedores para usuarios existentes
                String CREATE_VENDORS_TABLE = "CREATE TABLE " + TABLE_VENDORS + " (" +
                        COL_VENDOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COL_VENDOR_USERNAME + " TEXT UNIQUE NOT NULL, " +
                        COL_VENDOR_PASSWORD + " TEXT NOT NULL, " +
                        COL_VENDOR_NAME + " TEXT NOT NULL, " +
                        COL_VENDOR_RAFFLE_ID + " INTEGER NOT NULL, " +
                        COL_VENDOR_OWNER + " TEXT NOT NULL, " +
                        COL_VENDOR_ACTIVE + " INTEGER DEFAULT 1, " +
                        "FOREIGN KEY (" + COL_VENDOR_RAFFLE_ID + ") REFERENCES " + TABLE_RAFFLES + "(" + COL_RAFFLE_ID + "))";
                db.execSQL(CREATE_VENDORS_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Para la versión 6, crear tabla de sorteos
        if (oldVersion < 6) {
            try {
                // This repeats onCreate's sorteos definition and must be kept in step with it.
                String CREATE_SORTEOS_TABLE = "CREATE TABLE " + TABLE_SORTEOS + " (" +
                        COL_SORTEO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COL_SORTEO_RAFFLE_ID + " INTEGER NOT NULL, " +
                        COL_SORTEO_DATE + " TEXT NOT NULL, " +
                        COL_SORTEO_WINNERS + " TEXT NOT NULL, " +
                        COL_SORTEO_TYPE + " TEXT NOT NULL, " +
                        "FOREIGN KEY (" + COL_SORTEO_RAFFLE_ID + ") REFERENCES " + TABLE_RAFFLES + "(" + COL_RAFFLE_ID + "))";
                db.execSQL(CREATE_SORTEOS_TABLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Para la versión 7, las contraseñas guardadas en texto plano pasan a su hash
        if (oldVersion < 7) {
            // These calls sit outside any try block, so an exception from hashing leaves
            // onUpgrade. Hashing an already hashed value produces another string, so this step
            // must run only once per install, which the < 7 guard gives once the stored version
            // reaches 7.
            hashStoredPasswords(db, TABLE_USERS, COL_USERNAME, COL_PASSWORD);
            hashStoredPasswords(db, TABLE_VENDORS, COL_VENDOR_USERNAME, COL_VENDOR_PASSWORD);
        }
    }

    /**
     * Rewrites every row's password column as PasswordHasher.hash(name, storedValue), keyed by row
     * id. For example, a row (id 3, "ana", stored text) becomes hash("ana", stored text) at id 3.
     * The cursor reads by position, so indexes 0, 1 and 2 depend on the order of the projection
     * array.
     */
    private static void hashStoredPasswords(SQLiteDatabase db, String table, String nameColumn, String passwordColumn) {
        Cursor cursor = db.query(table, new String[]{"id", nameColumn, passwordColumn}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            values.put(passwordColumn, PasswordHasher.hash(cursor.getString(1), cursor.getString(2)));
            // Each row gets its own update while the query cursor is still open. The where clause
            // on id limits every write to the row just read.
            db.update(table, values, "id = ?", new String[]{String.valueOf(cursor.getLong(0))});
        }
        cursor.close();
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, including a username that breaks the UNIQUE
     * constraint, and that case maps to false.
     */
    public boolean addUser(String username, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_USERNAME, username);
        values.put(COL_PASSWORD, PasswordHasher.hash(username, password));

        long result = db.insert(TABLE_USERS, null, values);
        return result != -1;
    }

    /**
     * Matches on username plus the recomputed hash, so a login succeeds only when hash(username,
     * password) returns the stored string. Passing the hash as a bound argument keeps it out of
     * the SQL text.
     */
    public boolean checkUser(String username, String password) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_USERS +
                " WHERE " + COL_USERNAME + " = ? AND " + COL_PASSWORD + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{username, PasswordHasher.hash(username, password)});
        boolean userExists = cursor.getCount() > 0;
        cursor.close();
        return userExists;
    }

    /**
     * The four addRaffle overloads chain toward the 10-argument version, each passing null for the
     * parameters it lacks. None of them creates tickets.
     */
    public long addRaffle(String username, String raffleName, String organizer,
                          String price, String date, String lottery, int ticketCount) {
        return addRaffle(username, raffleName, organizer, price, date, lottery, ticketCount, null);
    }

    public long addRaffle(String username, String raffleName, String organizer,
                          String price, String date, String lottery, int ticketCount,
                          List<PaymentMethod> paymentMethods) {
        return addRaffle(username, raffleName, organizer, price, date, lottery, ticketCount, paymentMethods, null);
    }

    public long addRaffle(String username, String raffleName, String organizer,
                          String price, String date, String lottery, int ticketCount,
                          List<PaymentMethod> paymentMethods, String imagePath) {
        return addRaffle(username, raffleName, organizer, price, date, lottery, ticketCount, paymentMethods, imagePath, null);
    }

    /**
     * Inserts one raffles row and returns its new id, or -1 on failure. tickets_data stays NULL,
     * unlike addRaffleWithCompleteData, which writes a ticket list right after its insert.
     */
    public long addRaffle(String username, String raffleName, String organizer,
                          String price, String date, String lottery, int ticketCount,
                          List<PaymentMethod> paymentMethods, String imagePath, String sorteoNumero) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_RAFFLE_USER, username);
        values.put(COL_RAFFLE_NAME, raffleName);
        values.put(COL_ORGANIZER, organizer);
        values.put(COL_PRICE, price);
        values.put(COL_DATE, date);
        values.put(COL_LOTTERY, lottery);
        values.put(COL_TICKET_COUNT, ticketCount);

        // Usar el numero de sorteo recibido o generar uno automaticamente
        values.put(COL_SORTEO_NUMERO, sorteoNumero == null || sorteoNumero.isEmpty() ? generateSorteoNumber() : sorteoNumero);

        // Insertar metodos de pago como JSON
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            Gson gson = new Gson();
            String paymentMethodsJson = gson.toJson(paymentMethods);
            values.put(COL_PAYMENT_METHODS, paymentMethodsJson);
        }

        // Insertar imagen
        if (imagePath != null && !imagePath.isEmpty()) {
            values.put(COL_IMAGE_PATH, imagePath);
        }

        return db.insert(TABLE_RAFFLES, null, values);
    }

    /**
     * Always inserts the vendor as active. Returns false on a -1 insert result, for example a
     * duplicate vendor username.
     */
    public boolean addVendor(String username, String password, String vendorName, long raffleId, String ownerUsername) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_VENDOR_USERNAME, username);
        values.put(COL_VENDOR_PASSWORD, PasswordHasher.hash(username, password));
        values.put(COL_VENDOR_NAME, vendorName);
        values.put(COL_VENDOR_RAFFLE_ID, raffleId);
        values.put(COL_VENDOR_OWNER, ownerUsername);
        values.put(COL_VENDOR_ACTIVE, 1);

        long result = db.insert(TABLE_VENDORS, null, values);
        return result != -1;
    }

    /**
     * The is_active = 1 condition makes deactivated vendors fail even with the right password. The
     * hash is recomputed with the vendor's username, matching addVendor and the caller-side hash
     * expected by updateVendorPassword.
     */
    public boolean checkVendor(String username, String password) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_VENDORS +
                " WHERE " + COL_VENDOR_USERNAME + " = ? AND " + COL_VENDOR_PASSWORD + " = ?" +
                " AND " + COL_VENDOR_ACTIVE + " = 1";
        Cursor cursor = db.rawQuery(query, new String[]{username, PasswordHasher.hash(username, password)});
        boolean vendorExists = cursor.getCount() > 0;
        cursor.close();
        return vendorExists;
    }

    // METODOS DE DEBUG
    public void debugPrintAllRaffles() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RAFFLES + " ORDER BY id DESC", null);

        Log.d("DB_DEBUG", "=== ALL RAFFLES IN DATABASE ===");
        Log.d("DB_DEBUG", "Total raffles: " + cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(COL_RAFFLE_ID));
                String name = cursor.getString(cursor.getColumnIndex(COL_RAFFLE_NAME));
                String username = cursor.getString(cursor.getColumnIndex(COL_RAFFLE_USER));
                Log.d("DB_DEBUG", "ID: " + id + " | Name: " + name + " | Owner: " + username);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d("DB_DEBUG", "=== END OF RAFFLES ===");
    }

    /**
     * Deletes only the raffles row with this id and reports whether one was removed.
     */
    public boolean deleteRaffle(long raffleId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_RAFFLES, COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});
        return rowsDeleted > 0;
    }

    /**
     * Removes the vendor row by id. The raffle the vendor was attached to is untouched.
     */
    public boolean deleteVendor(long vendorId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete(TABLE_VENDORS, COL_VENDOR_ID + " = ?", new String[]{String.valueOf(vendorId)});
        return rowsDeleted > 0;
    }

    /**
     * Returns null when no row has this id. Required columns are read directly, while the three
     * optional columns are guarded by -1 and isNull checks so that NULL leaves the field unset.
     * tickets_data is not loaded here; getRaffleTickets returns it.
     */
    public Raffle getRaffleById(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_RAFFLES +
                " WHERE " + COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});

        Raffle raffle = null;
        if (cursor.moveToFirst()) {
            raffle = new Raffle();
            raffle.setId(cursor.getLong(cursor.getColumnIndex(COL_RAFFLE_ID)));
            raffle.setRaffleName(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_NAME)));
            raffle.setOrganizer(cursor.getString(cursor.getColumnIndex(COL_ORGANIZER)));
            raffle.setPrice(cursor.getString(cursor.getColumnIndex(COL_PRICE)));
            raffle.setDate(cursor.getString(cursor.getColumnIndex(COL_DATE)));
            raffle.setLottery(cursor.getString(cursor.getColumnIndex(COL_LOTTERY)));
            raffle.setTicketCount(cursor.getInt(cursor.getColumnIndex(COL_TICKET_COUNT)));
            raffle.setUsername(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_USER)));

            // Cargar sorteoNumero si existe
            int sorteoIndex = cursor.getColumnIndex(COL_SORTEO_NUMERO);
            if (sorteoIndex != -1 && !cursor.isNull(sorteoIndex)) {
                raffle.setSorteoNumero(cursor.getString(sorteoIndex));
            }

            // Cargar metodos de pago si existen
            int paymentMethodsIndex = cursor.getColumnIndex(COL_PAYMENT_METHODS);
            if (paymentMethodsIndex != -1 && !cursor.isNull(paymentMethodsIndex)) {
                String paymentMethodsJson = cursor.getString(paymentMethodsIndex);
                // The TypeToken keeps the List<PaymentMethod> element type for Gson. Malformed
                // JSON here throws out of this method.
                if (paymentMethodsJson != null && !paymentMethodsJson.isEmpty()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<PaymentMethod>>(){}.getType();
                    List<PaymentMethod> paymentMethods = gson.fromJson(paymentMethodsJson, type);
                    raffle.setPaymentMethods(paymentMethods);
                }
            }

            // Cargar imagen si existe
            int imageIndex = cursor.getColumnIndex(COL_IMAGE_PATH);
            if (imageIndex != -1 && !cursor.isNull(imageIndex)) {
                raffle.setImagePath(cursor.getString(imageIndex));
            }
        }
        cursor.close();
        return raffle;
    }

    /**
     * Returns the raw ticket JSON, or null when there is no such raffle or the column is NULL.
     * updateTicketBuyer and updateVendorNameInTickets start from this string.
     */
    public String getRaffleTickets(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COL_TICKETS_DATA +
                " FROM " + TABLE_RAFFLES +
                " WHERE " + COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});

        String tickets = null;
        if (cursor.moveToFirst()) {
            tickets = cursor.getString(0);
        }
        cursor.close();
        return tickets;
    }

    /**
     * Wraps the name in % for a substring match. For example, "Navidad" becomes "%Navidad%" and
     * matches "Gran Rifa Navidad - Vendedor Ana". A % or _ inside the name also acts as a LIKE
     * wildcard. Payment methods and image path are not loaded.
     */
    public List<Raffle> getRafflesByName(String name) {
        List<Raffle> raffles = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_RAFFLES +
                " WHERE " + COL_RAFFLE_NAME + " LIKE ?";
        Cursor cursor = db.rawQuery(query, new String[]{"%" + name + "%"});

        if (cursor.moveToFirst()) {
            do {
                Raffle raffle = new Raffle();
                raffle.setId(cursor.getLong(cursor.getColumnIndex(COL_RAFFLE_ID)));
                raffle.setRaffleName(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_NAME)));
                raffle.setOrganizer(cursor.getString(cursor.getColumnIndex(COL_ORGANIZER)));
                raffle.setPrice(cursor.getString(cursor.getColumnIndex(COL_PRICE)));
                raffle.setDate(cursor.getString(cursor.getColumnIndex(COL_DATE)));
                raffle.setLottery(cursor.getString(cursor.getColumnIndex(COL_LOTTERY)));
                raffle.setTicketCount(cursor.getInt(cursor.getColumnIndex(COL_TICKET_COUNT)));
                raffle.setUsername(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_USER)));

                int sorteoIndex = cursor.getColumnIndex(COL_SORTEO_NUMERO);
                if (sorteoIndex != -1 && !cursor.isNull(sorteoIndex)) {
                    raffle.setSorteoNumero(cursor.getString(sorteoIndex));
                }

                raffles.add(raffle);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return raffles;
    }

    /**
     * Scans every raffle. totalTickets sums ticket_count, while a ticket counts as sold when its
     * buyer name is non-empty, and only sold tickets add their payment and balance. For example,
     * raffles of 100 and 50 tickets with 30 sold give porcentajeVendido 20.0.
     */
    public ReportData getReportData() {
        SQLiteDatabase db = this.getReadableDatabase();
        double totalPayments = 0;
        double totalAbonos = 0;
        int totalTickets = 0;
        int totalSoldTickets = 0;
        Gson gson = new Gson();

        // Totals are built after this block, so if a failure stops the scan, the report still
        // holds whatever was summed before it.
        try {
            Cursor cursor = db.rawQuery("SELECT price, ticket_count, tickets_data FROM raffles", null);

            if (cursor.moveToFirst()) {
                do {
                    try {
                        String priceStr = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                        if (priceStr != null && !priceStr.isEmpty()) {
                            double price = Double.parseDouble(priceStr);
                        }
                    } catch (Exception e) {
                    }

                    int ticketCount = cursor.getInt(cursor.getColumnIndexOrThrow("ticket_count"));

                    String ticketsData = cursor.getString(cursor.getColumnIndexOrThrow("tickets_data"));
                    totalTickets += ticketCount;
                    // A raffle whose tickets_data is NULL or does not begin with "[" still adds to
                    // totalTickets but adds no sold tickets, which lowers the percentage.
                    if (ticketsData != null && ticketsData.startsWith("[")) {
                        List<Ticket> tickets = gson.fromJson(ticketsData, new TypeToken<List<Ticket>>(){}.getType());

                        for (Ticket ticket : tickets) {
                            if (ticket.getBuyerName() != null && !ticket.getBuyerName().isEmpty()) {
                                totalSoldTickets++;

                                try {
                                    // A payment string that is not a number is skipped for the
                                    // sum, but the ticket still counts as sold.
                                    totalPayments += Double.parseDouble(ticket.getPayment());
                                } catch (NumberFormatException e) {}

                                try {
                                    // Balances add up into totalAbonos, which is reported as
                                    // totalPendiente.
                                    totalAbonos += Double.parseDouble(ticket.getBalance());
                                } catch (NumberFormatException e) {}
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReportData data = new ReportData();
        data.totalRecaudado = totalPayments;
        data.totalPendiente = totalAbonos;
        data.ticketsVendidos = totalSoldTickets;
        data.ticketsTotales = totalTickets;
        // The guard returns 0 when no tickets exist instead of dividing by zero. For example, 45
        // sold of 60 gives 75.0.
        data.porcentajeVendido = totalTickets > 0 ? (totalSoldTickets * 100.0) / totalTickets : 0;

        return data;
    }

    /**
     * Returns one map per draw with the keys id, date, winners and type. winners is the raw JSON
     * string, so callers parse it themselves. The list is empty when the raffle has no draws.
     */
    public List<Map<String, Object>> getSorteosByRaffleId(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Map<String, Object>> sorteos = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SORTEOS +
                " WHERE " + COL_SORTEO_RAFFLE_ID + " = ? ORDER BY " + COL_SORTEO_DATE + " DESC",
                new String[]{String.valueOf(raffleId)});

        while (cursor.moveToNext()) {
            Map<String, Object> sorteo = new HashMap<>();
            sorteo.put("id", cursor.getLong(cursor.getColumnIndex(COL_SORTEO_ID)));
            sorteo.put("date", cursor.getString(cursor.getColumnIndex(COL_SORTEO_DATE)));
            sorteo.put("winners", cursor.getString(cursor.getColumnIndex(COL_SORTEO_WINNERS)));
            sorteo.put("type", cursor.getString(cursor.getColumnIndex(COL_SORTEO_TYPE)));
            sorteos.add(sorteo);
        }
        cursor.close();

        return sorteos;
    }

    /**
     * Returns the same value as getRaffleTickets. It reads the column through
     * getColumnIndexOrThrow, which throws if the column is missing.
     */
    public String getTicketsDataForRaffle(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COL_TICKETS_DATA + " FROM " + TABLE_RAFFLES +
                " WHERE " + COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});

        String ticketsData = null;
        if (cursor.moveToFirst()) {
            ticketsData = cursor.getString(cursor.getColumnIndexOrThrow(COL_TICKETS_DATA));
        }
        cursor.close();
        return ticketsData;
    }

    /**
     * Returns the owner's raffles newest first, ordered by the autoincrement id. A row that fails
     * to read is logged and skipped, so one bad row does not drop the rest. tickets_data, payment
     * methods and image are not loaded.
     */
    public List<Raffle> getUserRaffles(String username) {
        List<Raffle> raffles = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(
                "SELECT * FROM raffles WHERE username = ? ORDER BY id DESC",
                new String[]{username}
        );

        if (cursor.moveToFirst()) {
            do {
                try {
                    Raffle raffle = new Raffle();

                    // OBTENER INDICES CON PROTECCION
                    int idIndex = cursor.getColumnIndex("id");
                    int nameIndex = cursor.getColumnIndex("raffle_name");
                    int organizerIndex = cursor.getColumnIndex("organizer");
                    int priceIndex = cursor.getColumnIndex("price");
                    int dateIndex = cursor.getColumnIndex("date");
                    int lotteryIndex = cursor.getColumnIndex("lottery");
                    int ticketCountIndex = cursor.getColumnIndex("ticket_count");

                    // VERIFICAR QUE LOS INDICES EXISTAN
                    if (idIndex == -1 || nameIndex == -1 || ticketCountIndex == -1) {
                        Log.e("DatabaseHelper", "Required columns not found in cursor");
                        continue;
                    }

                    // ASIGNAR VALORES CON PROTECCION CONTRA NULLS
                    raffle.setId(cursor.getLong(idIndex));
                    raffle.setRaffleName(cursor.getString(nameIndex));

                    // PROTECCION ADICIONAL PARA CAMPOS QUE PODRIAN SER NULL
                    if (organizerIndex != -1 && !cursor.isNull(organizerIndex)) {
                        raffle.setOrganizer(cursor.getString(organizerIndex));
                    }
                    if (priceIndex != -1 && !cursor.isNull(priceIndex)) {
                        raffle.setPrice(cursor.getString(priceIndex));
                    }
                    if (dateIndex != -1 && !cursor.isNull(dateIndex)) {
                        raffle.setDate(cursor.getString(dateIndex));
                    }
                    if (lotteryIndex != -1 && !cursor.isNull(lotteryIndex)) {
                        raffle.setLottery(cursor.getString(lotteryIndex));
                    }

                    // ticket_count is NOT NULL in the schema, so this is read without an isNull
                    // check.
                    raffle.setTicketCount(cursor.getInt(ticketCountIndex));

                    // OBTENER SORTEO NUMERO SI EXISTE
                    int sorteoNumeroIndex = cursor.getColumnIndex("sorteo_numero");
                    if (sorteoNumeroIndex != -1 && !cursor.isNull(sorteoNumeroIndex)) {
                        raffle.setSorteoNumero(cursor.getString(sorteoNumeroIndex));
                    }

                    raffles.add(raffle);

                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error parsing raffle from cursor", e);
                    // CONTINUAR CON EL SIGUIENTE ELEMENTO EN LUGAR DE CRASHEAR
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return raffles;
    }

    /**
     * Returns null for an unknown username. isActive is turned from the 1/0 column into a boolean,
     * and the password column is not copied into the map.
     */
    public Map<String, Object> getVendorInfo(String username) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_VENDORS +
                " WHERE " + COL_VENDOR_USERNAME + " = ?", new String[]{username});

        Map<String, Object> vendorInfo = null;
        if (cursor.moveToFirst()) {
            vendorInfo = new HashMap<>();
            vendorInfo.put("id", cursor.getLong(cursor.getColumnIndex(COL_VENDOR_ID)));
            vendorInfo.put("username", cursor.getString(cursor.getColumnIndex(COL_VENDOR_USERNAME)));
            vendorInfo.put("vendorName", cursor.getString(cursor.getColumnIndex(COL_VENDOR_NAME)));
            vendorInfo.put("raffleId", cursor.getLong(cursor.getColumnIndex(COL_VENDOR_RAFFLE_ID)));
            vendorInfo.put("ownerUsername", cursor.getString(cursor.getColumnIndex(COL_VENDOR_OWNER)));
            vendorInfo.put("isActive", cursor.getInt(cursor.getColumnIndex(COL_VENDOR_ACTIVE)) == 1);
        }
        cursor.close();
        return vendorInfo;
    }

    /**
     * Finds raffles through the naming rule rather than through vendors.raffle_id. The first pass
     * requires " - Vendedor <name>" inside the raffle name. Only when that finds nothing does a
     * looser second pass run.
     */
    public List<Raffle> getVendorRaffles(String vendorName) {
        List<Raffle> raffles = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Buscar en todas las rifas que contengan el nombre del vendedor
        String query = "SELECT * FROM " + TABLE_RAFFLES +
                " WHERE " + COL_RAFFLE_NAME + " LIKE ?" +
                " ORDER BY " + COL_RAFFLE_ID + " DESC";

        Log.d("DB_VENDOR", "Query for vendor raffles: " + query);

        // The trailing % lets longer names match. For example, vendor "Ana" matches both "Rifa Sur
        // - Vendedor Ana" and "Rifa Sur - Vendedor Anabel".
        Cursor cursor = db.rawQuery(query, new String[]{"% - Vendedor " + vendorName + "%"});
        Log.d("DB_VENDOR", "Found " + cursor.getCount() + " results");

        if (cursor.moveToFirst()) {
            do {
                try {
                    Raffle raffle = new Raffle();

                    // Obtener indices con proteccion
                    int idIndex = cursor.getColumnIndex(COL_RAFFLE_ID);
                    int nameIndex = cursor.getColumnIndex(COL_RAFFLE_NAME);
                    int organizerIndex = cursor.getColumnIndex(COL_ORGANIZER);
                    int priceIndex = cursor.getColumnIndex(COL_PRICE);
                    int dateIndex = cursor.getColumnIndex(COL_DATE);
                    int lotteryIndex = cursor.getColumnIndex(COL_LOTTERY);
                    int ticketCountIndex = cursor.getColumnIndex(COL_TICKET_COUNT);
                    int usernameIndex = cursor.getColumnIndex(COL_RAFFLE_USER); // Columna username

                    if (idIndex != -1) {
                        raffle.setId(cursor.getLong(idIndex));
                    }
                    if (nameIndex != -1) {
                        raffle.setRaffleName(cursor.getString(nameIndex));
                    }
                    if (organizerIndex != -1 && !cursor.isNull(organizerIndex)) {
                        raffle.setOrganizer(cursor.getString(organizerIndex));
                    }
                    if (priceIndex != -1 && !cursor.isNull(priceIndex)) {
                        raffle.setPrice(cursor.getString(priceIndex));
                    }
                    if (dateIndex != -1 && !cursor.isNull(dateIndex)) {
                        raffle.setDate(cursor.getString(dateIndex));
                    }
                    if (lotteryIndex != -1 && !cursor.isNull(lotteryIndex)) {
                        raffle.setLottery(cursor.getString(lotteryIndex));
                    }
                    if (ticketCountIndex != -1) {
                        raffle.setTicketCount(cursor.getInt(ticketCountIndex));
                    }

                    // USAR LA COLUMNA USERNAME ESPECIFICA
                    if (usernameIndex != -1 && !cursor.isNull(usernameIndex)) {
                        String owner = cursor.getString(usernameIndex);
                        raffle.setUsername(owner);
                    }

                    // Obtener sorteo numero si existe
                    int sorteoNumeroIndex = cursor.getColumnIndex(COL_SORTEO_NUMERO);
                    if (sorteoNumeroIndex != -1 && !cursor.isNull(sorteoNumeroIndex)) {
                        raffle.setSorteoNumero(cursor.getString(sorteoNumeroIndex));
                    }

                    raffles.add(raffle);

                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error processing raffle row", e);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Si no encontramos rifas con el patron, intentar buscar por nombre de rifa
        if (raffles.isEmpty()) {
            Log.d("DB_VENDOR", "No results with strict search, trying broader search");

            query = "SELECT * FROM " + TABLE_RAFFLES +
                    " WHERE " + COL_RAFFLE_NAME + " LIKE '%Vendedor%'" +
                    " AND " + COL_RAFFLE_NAME + " LIKE ?" +
                    " ORDER BY " + COL_RAFFLE_ID + " DESC";

            Log.d("DB_VENDOR", "Broader query: " + query);
            cursor = db.rawQuery(query, new String[]{"%" + vendorName + "%"});
            Log.d("DB_VENDOR", "Found " + cursor.getCount() + " results with broader search");

            // Unlike the first pass, this loop reads columns without index checks or a per-row
            // catch, and does not load sorteo numbers.
            if (cursor.moveToFirst()) {
                do {
                    Raffle raffle = new Raffle();

                    raffle.setId(cursor.getLong(cursor.getColumnIndex(COL_RAFFLE_ID)));
                    raffle.setRaffleName(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_NAME)));
                    raffle.setOrganizer(cursor.getString(cursor.getColumnIndex(COL_ORGANIZER)));
                    raffle.setPrice(cursor.getString(cursor.getColumnIndex(COL_PRICE)));
                    raffle.setDate(cursor.getString(cursor.getColumnIndex(COL_DATE)));
                    raffle.setLottery(cursor.getString(cursor.getColumnIndex(COL_LOTTERY)));
                    raffle.setTicketCount(cursor.getInt(cursor.getColumnIndex(COL_TICKET_COUNT)));
                    raffle.setUsername(cursor.getString(cursor.getColumnIndex(COL_RAFFLE_USER)));

                    Log.d("DB_VENDOR", "Found raffle: " + raffle.getRaffleName() + " (owner: " + raffle.getUsername() + ")");
                    raffles.add(raffle);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return raffles;
    }

    /**
     * Groups sold tickets from every raffle by the exact vendorName string, so "Ana" and "ana"
     * produce separate reports. A ticket counts only when both its buyer name and vendor name are
     * non-empty. The result follows HashMap order and is not sorted.
     */
    public List<VendorReport> getVendorReports() {
        SQLiteDatabase db = this.getReadableDatabase();
        Map<String, VendorReport> vendorMap = new HashMap<>();
        Gson gson = new Gson();

        try {
            Cursor cursor = db.rawQuery("SELECT tickets_data FROM raffles", null);

            if (cursor.moveToFirst()) {
                do {
                    String ticketsData = cursor.getString(0);
                    if (ticketsData != null && ticketsData.startsWith("[")) {
                        List<Ticket> tickets = gson.fromJson(ticketsData, new TypeToken<List<Ticket>>(){}.getType());

                        for (Ticket ticket : tickets) {
                            if (ticket.getBuyerName() != null && !ticket.getBuyerName().isEmpty() &&
                                    ticket.getVendorName() != null && !ticket.getVendorName().isEmpty()) {

                                String vendorName = ticket.getVendorName();
                                // The first sold ticket for a vendor creates a zeroed report, and
                                // later tickets add to that same object.
                                VendorReport report = vendorMap.get(vendorName);

                                if (report == null) {
                                    report = new VendorReport(vendorName, 0, 0.0, 0.0);
                                    vendorMap.put(vendorName, report);
                                }

                                report.ticketCount++;

                                try {
                                    // Non-numeric payment and balance strings are skipped, but the
                                    // ticket still counts toward ticketCount.
                                    report.totalPayment += Double.parseDouble(ticket.getPayment());
                                } catch (NumberFormatException e) {}

                                try {
                                    report.totalBalance += Double.parseDouble(ticket.getBalance());
                                } catch (NumberFormatException e) {}
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>(vendorMap.values());
    }

    /**
     * Lists every vendor attached to the raffle, active or not. Instead of the stored hash, each
     * map gets a hasPassword flag that is true when the column is non-empty.
     */
    public List<Map<String, Object>> getVendorsByRaffleId(long raffleId) {
        List<Map<String, Object>> vendors = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_VENDORS +
                " WHERE " + COL_VENDOR_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});

        if (cursor.moveToFirst()) {
            do {
                Map<String, Object> vendor = new HashMap<>();
                vendor.put("id", cursor.getLong(cursor.getColumnIndex(COL_VENDOR_ID)));
                vendor.put("username", cursor.getString(cursor.getColumnIndex(COL_VENDOR_USERNAME)));
                vendor.put("vendorName", cursor.getString(cursor.getColumnIndex(COL_VENDOR_NAME)));
                vendor.put("isActive", cursor.getInt(cursor.getColumnIndex(COL_VENDOR_ACTIVE)) == 1);

                // Verificar si tiene contrasena
                String password = cursor.getString(cursor.getColumnIndex(COL_VENDOR_PASSWORD));
                vendor.put("hasPassword", password != null && !password.isEmpty());

                vendors.add(vendor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return vendors;
    }

    /**
     * Inserts a draw record stamped with the current time and returns nothing. Failures are logged
     * and never thrown. saveSorteo does the same insert but reports success as a boolean.
     */
    public void saveSorteoResults(long raffleId, List<Ticket> winners, String sorteoType) {
        Log.d("DatabaseHelper", "saveSorteoResults called for raffle " + raffleId + " with " + (winners != null ? winners.size() : 0) + " winners");

        try {
            Gson gson = new Gson();
            // Gson turns the winners list into the JSON array stored in winners, the same form
            // getSorteosByRaffleId hands back as a string.
            String winnersJson = gson.toJson(winners);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateTime = sdf.format(new Date());

            ContentValues values = new ContentValues();
            values.put(COL_SORTEO_RAFFLE_ID, raffleId);
            values.put(COL_SORTEO_DATE, currentDateTime);
            values.put(COL_SORTEO_WINNERS, winnersJson);
            values.put(COL_SORTEO_TYPE, sorteoType);

            SQLiteDatabase db = this.getWritableDatabase();
            long result = db.insert(TABLE_SORTEOS, null, values);

            if (result != -1) {
                Log.d("DatabaseHelper", "Sorteo saved successfully for raffle " + raffleId + " with " + winners.size() + " winners, ID: " + result);
            } else {
                Log.e("DatabaseHelper", "Failed to save sorteo for raffle " + raffleId);
            }

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error saving sorteo results", e);
        }
    }

    /**
     * Performs the same insert as saveSorteoResults but returns whether the insert gave a row id.
     * Exceptions from the database reach the caller.
     */
    public boolean saveSorteo(long raffleId, List<Ticket> winners, String sorteoType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_SORTEO_RAFFLE_ID, raffleId);
        values.put(COL_SORTEO_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));

        // Convertir ganadores a JSON
        Gson gson = new Gson();
        String winnersJson = gson.toJson(winners);
        values.put(COL_SORTEO_WINNERS, winnersJson);

        values.put(COL_SORTEO_TYPE, sorteoType);

        long result = db.insert(TABLE_SORTEOS, null, values);
        return result != -1;
    }

    /**
     * Keeps one pending ticket list per raffle in temp_sorteo_tickets, created here if missing.
     * raffle_id is the primary key, so the delete before the insert replaces any earlier list
     * instead of failing on the key. getTempSorteoTickets consumes the row.
     */
    public void saveTempSorteoTickets(long raffleId, List<Ticket> tickets) {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Crear una tabla temporal si no existe
            String createTempTable = "CREATE TABLE IF NOT EXISTS temp_sorteo_tickets (" +
                    "raffle_id INTEGER, " +
                    "ticket_data TEXT, " +
                    "PRIMARY KEY (raffle_id))";
            db.execSQL(createTempTable);

            Gson gson = new Gson();
            String ticketsJson = gson.toJson(tickets);

            // Eliminar registros anteriores para esta rifa
            db.delete("temp_sorteo_tickets", "raffle_id = ?", new String[]{String.valueOf(raffleId)});

            ContentValues values = new ContentValues();
            values.put("raffle_id", raffleId);
            values.put("ticket_data", ticketsJson);

            db.insert("temp_sorteo_tickets", null, values);
            Log.d("DatabaseHelper", "Saved " + tickets.size() + " tickets to temp table for raffle " + raffleId);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error saving temp sorteo tickets", e);
        }
    }

    /**
     * True as soon as any draw row exists for the raffle, whatever its type.
     */
    public boolean hasSorteoBeenDone(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SORTEOS +
                " WHERE " + COL_SORTEO_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});

        boolean hasSorteo = cursor.getCount() > 0;
        Log.d("DatabaseHelper", "Checking if sorteo done for raffle " + raffleId + ": found " + cursor.getCount() + " sorteos");
        cursor.close();
        return hasSorteo;
    }

    /**
     * Works as a one-shot handoff from saveTempSorteoTickets: it reads the stored list and then
     * deletes the row. A second call returns an empty list until the list is saved again. A
     * missing table or missing row also gives an empty list.
     */
    public List<Ticket> getTempSorteoTickets(long raffleId) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Ticket> tickets = new ArrayList<>();

        try {
            // Verificar si la tabla existe
            String checkTable = "SELECT name FROM sqlite_master WHERE type='table' AND name='temp_sorteo_tickets'";
            Cursor checkCursor = db.rawQuery(checkTable, null);

            // Checking sqlite_master first avoids querying a table that saveTempSorteoTickets has
            // not created yet.
            if (!checkCursor.moveToFirst()) {
                // La tabla no existe, retornar lista vacia
                checkCursor.close();
                return tickets;
            }
            checkCursor.close();

            Cursor cursor = db.query("temp_sorteo_tickets",
                    new String[]{"ticket_data"},
                    "raffle_id = ?",
                    new String[]{String.valueOf(raffleId)},
                    null, null, null);

            if (cursor.moveToFirst()) {
                String ticketsJson = cursor.getString(0);
                if (ticketsJson != null && !ticketsJson.isEmpty()) {
                    Gson gson = new Gson();
                    // The parsed list replaces the empty default. The row is then deleted below
                    // whether or not parsing produced tickets.
                    tickets = gson.fromJson(ticketsJson, new TypeToken<List<Ticket>>(){}.getType());
                }
            }
            cursor.close();

            // Eliminar despues de usar
            db.delete("temp_sorteo_tickets", "raffle_id = ?", new String[]{String.valueOf(raffleId)});

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error getting temp sorteo tickets", e);
        }

        return tickets;
    }

    // ============= METODOS DE ACTUALIZACION =============

    public boolean updateRaffle(long raffleId, String raffleName, String organizer,
                                String price, String date, String lottery, String imagePath) {
        // Overwrites name, organizer, price, date and lottery. A null imagePath keeps the stored
        // image, while an empty string is written as is. ticket_count, tickets_data, payment
        // methods, sorteo number and owner are untouched.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_RAFFLE_NAME, raffleName);
        values.put(COL_ORGANIZER, organizer);
        values.put(COL_PRICE, price);
        values.put(COL_DATE, date);
        values.put(COL_LOTTERY, lottery);

        if (imagePath != null) {
            values.put(COL_IMAGE_PATH, imagePath);
        }

        int rowsAffected = db.update(TABLE_RAFFLES, values, COL_RAFFLE_ID + " = ?",
                new String[]{String.valueOf(raffleId)});

        return rowsAffected > 0;
    }

    /**
     * Writes ticket_count in its own update, then delegates the other fields. The returned value
     * reflects only the second update. The existing tickets_data is not resized to the new count.
     */
    public boolean updateRaffle(long raffleId, String raffleName, String organizer, String price,
                                String date, String lottery, int ticketCount, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(COL_TICKET_COUNT, ticketCount);
        this.getWritableDatabase().update(TABLE_RAFFLES, values, COL_RAFFLE_ID + " = ?",
                new String[]{String.valueOf(raffleId)});
        return updateRaffle(raffleId, raffleName, organizer, price, date, lottery, imagePath);
    }

    /**
     * Replaces the image path, and null clears it to NULL. Returns whether a row with this id
     * existed.
     */
    public boolean updateRaffleImage(long raffleId, String imagePath) {
        ContentValues values = new ContentValues();
        values.put(COL_IMAGE_PATH, imagePath);
        return this.getWritableDatabase().update(TABLE_RAFFLES, values, COL_RAFFLE_ID + " = ?",
                new String[]{String.valueOf(raffleId)}) > 0;
    }

    /**
     * Replaces the whole ticket JSON for the raffle and reports nothing. updateTicketsData does
     * the same write but returns a result.
     */
    public void updateRaffleTickets(long raffleId, String ticketsData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_TICKETS_DATA, ticketsData);

        db.update(TABLE_RAFFLES, values, COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});
    }

    /**
     * Returns false both when no raffle has the id and when the update throws, so callers cannot
     * tell those cases apart.
     */
    public boolean updateTicketsData(long raffleId, String ticketsData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COL_TICKETS_DATA, ticketsData);

            int rowsAffected = db.update(TABLE_RAFFLES, values, COL_RAFFLE_ID + " = ?",
                    new String[]{String.valueOf(raffleId)});
            return rowsAffected > 0;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating tickets data", e);
            return false;
        }
    }

    /**
     * Parses the ticket list, marks the first ticket with the given number as sold with the
     * buyer's data and a millisecond timestamp, and writes the whole list back. If no ticket has
     * that number, nothing is written. Errors are only logged.
     */
    public void updateTicketBuyer(long raffleId, int ticketNumber, String buyerName, String buyerPhone) {
        try {
            String ticketsJson = getRaffleTickets(raffleId);
            if (ticketsJson != null && !ticketsJson.isEmpty()) {
                Gson gson = new Gson();
                List<Ticket> tickets = gson.fromJson(ticketsJson, new TypeToken<List<Ticket>>(){}.getType());

                for (Ticket ticket : tickets) {
                    if (ticket.getNumber() == ticketNumber) {
                        ticket.setSold(true);
                        ticket.setBuyerName(buyerName);
                        ticket.setBuyerPhone(buyerPhone);
                        ticket.setLastModified(System.currentTimeMillis());
                        // The write happens inside the loop and is followed by return, so exactly
                        // one write happens, for the first matching ticket only.
                        updateRaffleTickets(raffleId, gson.toJson(tickets));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating ticket buyer: " + e.getMessage());
        }
    }

    /**
     * Returns false for an unknown vendor id. After renaming the vendor it cascades to the
     * attached raffle: it sets organizer to the new name, rewrites the " - Vendedor" suffix of the
     * raffle name, and renames matching vendorName values inside the tickets.
     */
    public boolean updateVendorName(long vendorId, String newVendorName) {
        SQLiteDatabase db = this.getWritableDatabase();

        // ANTES DE HACER CUALQUIER COSA - VERIFICAR DATOS ACTUALES
        Cursor cursor = db.rawQuery("SELECT * FROM vendors WHERE id = ?", new String[]{String.valueOf(vendorId)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        String currentUsername = cursor.getString(cursor.getColumnIndex("username"));
        String currentPassword = cursor.getString(cursor.getColumnIndex("password"));
        // Logs only whether a password is present, not its value.
        Log.d("UPDATE_VENDOR", "Before update - Username: " + currentUsername + ", Has password: " + (currentPassword != null && !currentPassword.isEmpty()));
        cursor.close();

        // SOLO ACTUALIZAR EL NOMBRE, NADA MAS
        ContentValues values = new ContentValues();
        values.put(COL_VENDOR_NAME, newVendorName);

        int rowsAffected = db.update(TABLE_VENDORS, values, COL_VENDOR_ID + " = ?",
                new String[]{String.valueOf(vendorId)});

        // The cascade runs only when the vendor row was actually updated.
        if (rowsAffected > 0) {
            // Actualizar las rifas del vendedor
            Cursor raffleCursor = db.rawQuery("SELECT raffle_id FROM vendors WHERE id = ?",
                    new String[]{String.valueOf(vendorId)});
            if (raffleCursor.moveToFirst()) {
                long raffleId = raffleCursor.getLong(0);
                raffleCursor.close();

                ContentValues raffleValues = new ContentValues();
                raffleValues.put(COL_ORGANIZER, newVendorName);

                // Actualizar nombre de la rifa si contiene el nombre del vendedor
                Cursor raffleNameCursor = db.rawQuery("SELECT " + COL_RAFFLE_NAME +
                        " FROM " + TABLE_RAFFLES + " WHERE " + COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});
                if (raffleNameCursor.moveToFirst()) {
                    String currentRaffleName = raffleNameCursor.getString(0);
                    // Everything from the first " - Vendedor" on is replaced. For example, "Rifa
                    // Navidad - Vendedor Ana" renamed to "Luis" becomes "Rifa Navidad - Vendedor
                    // Luis". Names without the marker keep their raffle name and get only the new
                    // organizer.
                    if (currentRaffleName != null && currentRaffleName.contains(" - Vendedor")) {
                        String baseName = currentRaffleName.substring(0, currentRaffleName.indexOf(" - Vendedor"));
                        String newRaffleName = baseName + " - Vendedor " + newVendorName;
                        raffleValues.put(COL_RAFFLE_NAME, newRaffleName);
                    }
                }
                raffleNameCursor.close();

                // Must run before the raffles update below, because the helper finds the tickets
                // to rename by comparing them with the raffle's organizer, which has to still hold
                // the old name at this point.
                updateVendorNameInTickets(raffleId, newVendorName);
                db.update(TABLE_RAFFLES, raffleValues, COL_RAFFLE_ID + " = ?", new String[]{String.valueOf(raffleId)});
            } else {
                raffleCursor.close();
            }
        }

        return rowsAffected > 0;
    }

    /**
     * Stores 1 or 0. checkVendor stops admitting the vendor as soon as the flag is 0, while the
     * vendor's row and raffle link stay in place.
     */
    public boolean updateVendorStatus(long vendorId, boolean isActive) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_VENDOR_ACTIVE, isActive ? 1 : 0);

        int rowsAffected = db.update(TABLE_VENDORS, values, COL_VENDOR_ID + " = ?",
                new String[]{String.valueOf(vendorId)});
        return rowsAffected > 0;
    }

    // The caller hands in the password already hashed (PasswordHasher), as it also goes to the cloud
    public boolean updateVendorPassword(long vendorId, String newPasswordHash) {
        // Nothing is hashed here. Storing a plain password would make checkVendor fail, because it
        // compares against hash(username, password).
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_VENDOR_PASSWORD, newPasswordHash);

        int rowsAffected = db.update(TABLE_VENDORS, values, COL_VENDOR_ID + " = ?",
                new String[]{String.valueOf(vendorId)});
        return rowsAffected > 0;
    }

    // Metodo auxiliar para actualizar el nombre del vendedor en los tickets
    private void updateVendorNameInTickets(long raffleId, String newVendorName) {
        this.getWritableDatabase();

        // Obtener los tickets de la rifa
        String ticketsData = getRaffleTickets(raffleId);

        // This is a quick text check that the data looks like a JSON array of objects before Gson
        // parses it.
        if (ticketsData != null && ticketsData.contains("{") && ticketsData.contains("[")) {
            try {
                Gson gson = new Gson();
                List<Ticket> tickets = gson.fromJson(ticketsData, new TypeToken<List<Ticket>>(){}.getType());

                if (tickets != null) {
                    boolean updated = false;
                    String oldOrganizer = getRaffleById(raffleId).getOrganizer();

                    for (Ticket ticket : tickets) {
                        // The comparison is exact and case-sensitive. Tickets sold under a
                        // differently spelled vendor name keep that name.
                        if (oldOrganizer.equals(ticket.getVendorName())) {
                            ticket.setVendorName(newVendorName);
                            updated = true;
                        }
                    }

                    if (updated) {
                        String updatedTickets = gson.toJson(tickets);
                        updateRaffleTickets(raffleId, updatedTickets);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds 12 digits of day, month, year, hour and minute, followed by a random number from
     * 10000 to 99999, for 17 characters in total. Two calls in the same minute share the first 12
     * characters and differ only in the random part.
     */
    private String generateSorteoNumber() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm", Locale.getDefault());
        String dateTime = sdf.format(new Date());
        Random random = new Random();
        int randomNumber = 10000 + random.nextInt(90000); // 5 digitos
        return dateTime + randomNumber;
    }

    /**
     * Writes tickets numbered 1..ticketCount, all unsold, replacing any existing ticket JSON.
     * Display numbers are not set here, unlike createTicketsForRange. A count of zero or less
     * stores an empty JSON array.
     */
    private void createInitialTickets(long raffleId, int ticketCount) {
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 1; i <= ticketCount; i++) {
            Ticket ticket = new Ticket(i);
            ticket.setSold(false);
            tickets.add(ticket);
        }

        Gson gson = new Gson();
        String ticketsJson = gson.toJson(tickets);

        updateRaffleTickets(raffleId, ticketsJson);
    }

    /**
     * Inserts the raffle like the 10-argument addRaffle, then creates its tickets in the same
     * call. A non-empty ticketRange goes through createTicketsForRange, and otherwise tickets
     * 1..ticketCount are created. Returns the new id, or -1, in which case no tickets are written.
     */
    public long addRaffleWithCompleteData(String username, String raffleName, String organizer,
                                          String price, String date, String lottery, int ticketCount,
                                          List<PaymentMethod> paymentMethods, String imagePath,
                                          String sorteoNumero, String ticketRange) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_RAFFLE_USER, username);
        values.put(COL_RAFFLE_NAME, raffleName);
        values.put(COL_ORGANIZER, organizer);
        values.put(COL_PRICE, price);
        values.put(COL_DATE, date);
        values.put(COL_LOTTERY, lottery);
        values.put(COL_TICKET_COUNT, ticketCount);

        // USAR EL SORTEO NUMERO DEL PARAMETRO (que vino de Firebase) o generar uno si no existe
        if (sorteoNumero != null && !sorteoNumero.isEmpty()) {
            values.put(COL_SORTEO_NUMERO, sorteoNumero);
            Log.d("DatabaseHelper", "Using sorteoNumero from Firebase: " + sorteoNumero);
        } else {
            // Solo generar si realmente no existe
            String generatedSorteo = generateSorteoNumber();
            values.put(COL_SORTEO_NUMERO, generatedSorteo);
            Log.d("DatabaseHelper", "Generated new sorteoNumero: " + generatedSorteo);
        }

        // Insertar metodos de pago
        if (paymentMethods != null && !paymentMethods.isEmpty()) {
            Gson gson = new Gson();
            values.put(COL_PAYMENT_METHODS, gson.toJson(paymentMethods));
        }

        // Insertar imagen
        if (imagePath != null && !imagePath.isEmpty()) {
            values.put(COL_IMAGE_PATH, imagePath);
        }

        long raffleId = db.insert(TABLE_RAFFLES, null, values);

        // Crear tickets segun el ticketRange especificado
        if (raffleId != -1 && ticketRange != null && !ticketRange.isEmpty()) {
            createTicketsForRange(raffleId, ticketRange);
        } else if (raffleId != -1) {
            createInitialTickets(raffleId, ticketCount);
        }

        return raffleId;
    }

    /**
     * Accepts "start-end", a comma list, or a single number, and gives each ticket a zero-padded
     * display number. For example, "5-8" on a 50-ticket raffle creates tickets 5 to 8 shown as
     * "05" to "08". Any parse error falls back to the full 1..ticket_count sequence.
     */
    private void createTicketsForRange(long raffleId, String ticketRange) {
        Log.d("DatabaseHelper", "createTicketsForRange called with raffleId: " + raffleId + ", ticketRange: " + ticketRange);

        try {
            List<Ticket> tickets = new ArrayList<>();

            // Primero necesitamos saber el total de tickets de la rifa para calcular el formato
            Raffle raffle = getRaffleById(raffleId);
            // With no raffle row, the width is chosen as if there were 100 tickets, which gives
            // three digits.
            int totalTickets = raffle != null ? raffle.getTicketCount() : 100; // Default a 100

            // Calcular la cantidad de digitos necesarios
            String format;
            // The width follows the raffle's declared total, not the range. For example, a
            // 500-ticket raffle shows ticket 7 as "007" and a 5000-ticket raffle as "0007".
            // Numbers wider than the pad, such as 150 with "%02d", print in full.
            if (totalTickets < 100) {
                format = "%02d"; // 2 digitos si menos de 100 tickets
            } else if (totalTickets < 1000) {
                format = "%03d"; // 3 digitos si menos de 1000 tickets
            } else {
                format = "%04d"; // 4 digitos si 1000 o mas tickets
            }

            // The dash test comes first, so "1-3,5" takes this branch. parts[1] is then "3,5",
            // parseInt throws, and the catch block writes the full sequence instead.
            if (ticketRange.contains("-")) {
                // Rango de tickets
                String[] parts = ticketRange.split("-");
                int start = Integer.parseInt(parts[0].trim());
                int end = Integer.parseInt(parts[1].trim());

                Log.d("DatabaseHelper", "Creating tickets from " + start + " to " + end);
                Log.d("DatabaseHelper", "Using format: " + format + " for total tickets: " + totalTickets);

                // When start is greater than end, the loop adds nothing and the empty-list branch
                // below logs a warning without writing tickets.
                for (int i = start; i <= end; i++) {
                    Ticket ticket = new Ticket(i);
                    String ticketNumber = String.format(format, i);
                    ticket.setDisplayNumbers(ticketNumber);
                    ticket.setSold(false);
                    tickets.add(ticket);
                }
            } else if (ticketRange.contains(",")) {
                // Multiples numeros especificos
                String[] parts = ticketRange.split(",");
                // Order and duplicates are kept as given. For example, "7,3,7" creates three
                // tickets, two of them numbered 7.
                for (String part : parts) {
                    int ticketNum = Integer.parseInt(part.trim());
                    Ticket ticket = new Ticket(ticketNum);
                    String ticketNumber = String.format(format, ticketNum);
                    ticket.setDisplayNumbers(ticketNumber);
                    ticket.setSold(false);
                    tickets.add(ticket);
                }
            } else {
                // Un solo numero
                int ticketNum = Integer.parseInt(ticketRange.trim());
                Ticket ticket = new Ticket(ticketNum);
                String ticketNumber = String.format(format, ticketNum);
                ticket.setDisplayNumbers(ticketNumber);
                ticket.setSold(false);
                tickets.add(ticket);
            }

            // Guardar los tickets
            if (!tickets.isEmpty()) {
                Log.d("DatabaseHelper", "Saving " + tickets.size() + " tickets for raffleId: " + raffleId);

                Gson gson = new Gson();
                String ticketsJson = gson.toJson(tickets);
                updateRaffleTickets(raffleId, ticketsJson);

                Log.d("DatabaseHelper", "Tickets saved successfully");
            } else {
                Log.w("DatabaseHelper", "No tickets created for range: " + ticketRange);
            }

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error creating tickets for range: " + e.getMessage());

            // Si hay error, al menos crear tickets basicos
            Raffle raffle = getRaffleById(raffleId);
            if (raffle != null) {
                createInitialTickets(raffleId, raffle.getTicketCount());
            }
        }
    }

    /**
     * Only the exact string "VENDOR" selects the vendor filter. Any other type, including null,
     * behaves like getUserRaffles(username). Rows missing required columns are logged and skipped,
     * and a row that throws is logged and the loop moves on.
     */
    public List<Raffle> getUserRaffles(String username, String type) {
        List<Raffle> raffles = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String query;
        String[] selectionArgs;

        if ("VENDOR".equals(type)) {
            // Si es vendedor, buscar por el patron del nombre de la rifa
            query = "SELECT * FROM " + TABLE_RAFFLES +
                    " WHERE " + COL_RAFFLE_USER + " = ? AND " +
                    COL_RAFFLE_NAME + " LIKE '%Vendedor%' AND " +
                    COL_RAFFLE_NAME + " LIKE ? AND " +
                    COL_RAFFLE_NAME + " NOT LIKE '% - GENERAL'" +
                    " ORDER BY " + COL_RAFFLE_ID + " DESC";
            // The same username is bound twice: once as an exact owner match and once inside % as
            // a substring of the raffle name.
            selectionArgs = new String[]{username, "%" + username + "%"};
        } else {
            // Si es usuario normal, buscar por username normal
            query = "SELECT * FROM " + TABLE_RAFFLES +
                    " WHERE " + COL_RAFFLE_USER + " = ?" +
                    " ORDER BY " + COL_RAFFLE_ID + " DESC";
            selectionArgs = new String[]{username};
        }

        Cursor cursor = db.rawQuery(query, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                try {
                    Raffle raffle = new Raffle();

                    int idIndex = cursor.getColumnIndex(COL_RAFFLE_ID);
                    int nameIndex = cursor.getColumnIndex(COL_RAFFLE_NAME);
                    int organizerIndex = cursor.getColumnIndex(COL_ORGANIZER);
                    int priceIndex = cursor.getColumnIndex(COL_PRICE);
                    int dateIndex = cursor.getColumnIndex(COL_DATE);
                    int lotteryIndex = cursor.getColumnIndex(COL_LOTTERY);
                    int ticketCountIndex = cursor.getColumnIndex(COL_TICKET_COUNT);
                    int usernameIndex = cursor.getColumnIndex(COL_RAFFLE_USER);

                    if (idIndex != -1 && nameIndex != -1 && ticketCountIndex != -1) {
                        raffle.setId(cursor.getLong(idIndex));
                        raffle.setRaffleName(cursor.getString(nameIndex));

                        if (organizerIndex != -1 && !cursor.isNull(organizerIndex)) {
                            raffle.setOrganizer(cursor.getString(organizerIndex));
                        }
                        if (priceIndex != -1 && !cursor.isNull(priceIndex)) {
                            raffle.setPrice(cursor.getString(priceIndex));
                        }
                        if (dateIndex != -1 && !cursor.isNull(dateIndex)) {
                            raffle.setDate(cursor.getString(dateIndex));
                        }
                        if (lotteryIndex != -1 && !cursor.isNull(lotteryIndex)) {
                            raffle.setLottery(cursor.getString(lotteryIndex));
                        }

                        // PERMITIR QUE USERNAME SEA NULL
                        if (usernameIndex != -1 && !cursor.isNull(usernameIndex)) {
                            raffle.setUsername(cursor.getString(usernameIndex));
                        }

                        raffle.setTicketCount(cursor.getInt(ticketCountIndex));

                        int sorteoNumeroIndex = cursor.getColumnIndex(COL_SORTEO_NUMERO);
                        if (sorteoNumeroIndex != -1 && !cursor.isNull(sorteoNumeroIndex)) {
                            raffle.setSorteoNumero(cursor.getString(sorteoNumeroIndex));
                        }

                        raffles.add(raffle);
                    } else {
                        Log.e("DatabaseHelper", "Required columns not found in cursor");
                    }

                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error parsing raffle from cursor", e);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return raffles;
    }


}
