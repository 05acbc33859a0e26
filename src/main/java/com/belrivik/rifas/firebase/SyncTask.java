/*
 * Pushes a raffle's locally stored tickets to Firestore. It reads the tickets JSON from the
 * owner's database helper and parses it with Gson into a list of maps. Each map is merged into
 * raffles/{raffleDocId}/tickets/{id} through write batches of at most 500 writes. Kind 0 builds
 * documents with SimpleSyncService.buildTicketMap and writes a meta/info document when there are
 * no tickets. Kind 1 writes a fixed field set with defaults, and the default kind merges the raw
 * map. Commits are not awaited, so the completion logs count queued writes, and any failure is
 * only logged.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.Raffle;

import java.util.HashMap;
import java.util.Map;

/**
 * One runnable for three jobs, selected by kind: 0 is the initial push, 1 is an on-demand full
 * push, and any other value loads tickets for web through an OptimizedSyncService owner. The owner
 * must match the kind or the cast fails. raffleDocId is the Firestore raffle document ID.
 */
public final class SyncTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final long raffleId;
    public final String raffleDocId;

    /**
     * The argument order differs from the field order: raffleId comes before owner.
     */
    public SyncTask(int kind, long raffleId, Object owner, String raffleDocId) {
        this.kind = kind;
        this.owner = owner;
        this.raffleId = raffleId;
        this.raffleDocId = raffleDocId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SimpleSyncService simpleService2 = (SimpleSyncService) this.owner;
                long raffleId2 = this.raffleId;
                Log.d("SimpleSyncService", "Starting initial sync for raffle ID: " + raffleId2);
                // getRaffleTickets returns the JSON text. A null or empty result sends this case
                // to the meta/info branch instead.
                String tickets = simpleService2.databaseHelper.getRaffleTickets(raffleId2);
                FirebaseFirestore db = simpleService2.firestore;
                if (tickets != null && !tickets.isEmpty()) {
                    // Debug log first 200 chars of the raw tickets JSON
                    int logLength = Math.min(tickets.length(), 200);
                    Log.d("SimpleSyncService", "Raw tickets JSON: " + tickets.substring(0, logLength));
                    
                    try {
                        Gson gson3 = simpleService2.gson;
                        MapListTypeToken typeToken = new MapListTypeToken();
                        // MapListTypeToken supplies the generic List type Gson needs. Each element
                        // comes back as a map, and its JSON numbers come back as Double.
                        java.util.List ticketList = gson3.fromJson(tickets, typeToken.getType());
                        if (ticketList != null && !ticketList.isEmpty()) {
                            Log.d("SimpleSyncService", "Initial sync: Found " + ticketList.size() + " tickets to sync");
                            
                            int batchCount = 0;
                            // A Firestore write batch holds at most 500 writes, which is why the
                            // loop commits and starts a new one every 500 documents.
                            com.google.firebase.firestore.WriteBatch batch = db.batch();
                            
                            // Count tickets per status
                            int soldCount = 0;
                            int reservedCount = 0;
                            int availableCount = 0;
                            
                            for (Object obj : ticketList) {
                                Map ticket = (Map) obj;
                                HashMap ticketData = SimpleSyncService.buildTicketMap(ticket);
                                // The number field built by buildTicketMap becomes the ticket's
                                // document ID. A non-string value fails this cast and lands in the
                                // catch below.
                                String number = (String) ticketData.get("number");
                                
                                // Count ticket status
                                Boolean sold = (Boolean) ticketData.get("sold");
                                Boolean reserved = (Boolean) ticketData.get("reserved");
                                
                                // sold is checked first, so a ticket flagged both sold and
                                // reserved counts only as sold. These counts feed only the
                                // breakdown log.
                                if (Boolean.TRUE.equals(sold)) {
                                    soldCount++;
                                } else if (Boolean.TRUE.equals(reserved)) {
                                    reservedCount++;
                                } else {
                                    availableCount++;
                                }
                                
                                // Create document reference for this ticket
                                com.google.firebase.firestore.DocumentReference docRef = db.collection("raffles").document(raffleDocId).collection("tickets").document(number);
                                // A merge, so fields that buildTicketMap does not produce
                                // (payments, annotation, email...) survive a rerun.
                                batch.set(docRef, ticketData, com.google.firebase.firestore.SetOptions.merge());
                                batchCount++;
                                
                                // Commit batch every 500 documents
                                if (batchCount % 500 == 0) {
                                    // The commit is not awaited. If it fails, the loop still goes
                                    // on with a fresh batch, so earlier batches can land while
                                    // later ones fail.
                                    batch.commit().addOnFailureListener(e -> Log.e("SimpleSyncService", "Error in initial ticket sync", e));
                                    batch = db.batch(); // Start new batch
                                }
                            }
                            
                            // Commit any remaining documents
                            if (batchCount % 500 != 0) {
                                batch.commit().addOnFailureListener(e -> Log.e("SimpleSyncService", "Error in initial ticket sync", e));
                            }
                            
                            Log.d("SimpleSyncService", "Initial sync completed: " + batchCount + " tickets");
                            Log.d("SimpleSyncService", "Ticket breakdown - Available: " + availableCount + ", Sold: " + soldCount + ", Reserved: " + reservedCount);
                        }
                    } catch (Exception e) {
                        Log.e("SimpleSyncService", "Error in initial ticket sync", e);
                    }
                } else {
                    Log.w("SimpleSyncService", "No tickets found for initial sync - this is normal for new raffles");
                    // Create ticket metadata for new raffles
                    try {
                        Raffle raffle = simpleService2.databaseHelper.getRaffleById(raffleId2);
                        // A raffle missing from the local database writes nothing and logs nothing
                        // more.
                        if (raffle != null) {
                            Log.d("SimpleSyncService", "Creating initial ticket structure for new raffle");
                            // Create initial ticket metadata
                            HashMap<String, Object> initialData = new HashMap<>();
                            initialData.put("ticketCount", raffle.getTicketCount());
                            initialData.put("ticketsInitialized", false);
                            initialData.put("createdAt", System.currentTimeMillis());
                            
                            // set without merge replaces any existing meta/info document
                            // completely.
                            db.collection("raffles")
                                .document(raffleDocId)
                                .collection("meta")
                                .document("info")
                                .set(initialData)
                                .addOnSuccessListener(new LogSuccessListener(8))
                                .addOnFailureListener(new LogFailureListener(16));
                        }
                    } catch (Exception e) {
                        Log.e("SimpleSyncService", "Error creating initial ticket structure", e);
                    }
                }
                break;
            case 1:
                SimpleSyncService simpleService3 = (SimpleSyncService) this.owner;
                FirebaseFirestore firestore = simpleService3.firestore;
                String tickets2 = simpleService3.databaseHelper.getRaffleTickets(this.raffleId);
                // Unlike case 0, empty JSON here only logs, and no meta document is written.
                if (tickets2 == null || tickets2.isEmpty()) {
                    Log.d("SimpleSyncService", "No tickets to sync");
                    break;
                } else {
                    try {
                        Gson gson = simpleService3.gson;
                        MapListTypeToken typeToken = new MapListTypeToken();
                        java.util.List ticketList = gson.fromJson(tickets2, typeToken.getType());
                        if (ticketList != null && !ticketList.isEmpty()) {
                            
                            // Log to confirm we're syncing ALL tickets, not filtering
                            Log.d("SimpleSyncService", "Syncing ALL " + ticketList.size() + " tickets on demand");
                            
                            int batchCount = 0;
                            com.google.firebase.firestore.WriteBatch batch = firestore.batch();
                            
                            // Iterate through ALL tickets without any filtering
                            for (Object obj : ticketList) {
                                Map ticket = (Map) obj;
                                
                                // Get ticket number for document ID
                                String displayNumber = (String) ticket.get("displayNumbers");
                                // Display numbers win. Otherwise the number is used, and since
                                // Gson parsed it as a Double, 7 becomes the text 7.0; an absent
                                // number becomes the text null.
                                if (displayNumber == null) {
                                    displayNumber = String.valueOf(ticket.get("number"));
                                }
                                
                                // This is the same hyphen-to-underscore mapping that syncTicket
                                // uses, so 12-34 becomes 12_34.
                                String documentId = displayNumber.replace("-", "_");
                                
                                // Create ticket data map with ALL fields
                                HashMap<String, Object> ticketData = new HashMap<>();
                                ticketData.put("number", documentId);
                                // displayNumber keeps the original hyphens, while number holds the
                                // underscored document ID.
                                ticketData.put("displayNumber", displayNumber);
                                // Missing text defaults to "", so web readers never see null
                                // fields. The local JSON has only isSold, so reserved and sold are
                                // derived from buyer and balance as in case 0.
                                HashMap derived = SimpleSyncService.buildTicketMap(ticket);
                                ticketData.put("reserved", derived.get("reserved"));
                                ticketData.put("sold", derived.get("sold"));
                                // The raw isSold flag is stored next to the derived sold flag and
                                // defaults to false when absent.
                                ticketData.put("isSold", ticket.get("isSold") != null ? ticket.get("isSold") : false);
                                ticketData.put("buyerName", ticket.get("buyerName") != null ? ticket.get("buyerName") : "");
                                ticketData.put("buyerPhone", ticket.get("buyerPhone") != null ? ticket.get("buyerPhone") : "");
                                ticketData.put("vendorName", ticket.get("vendorName") != null ? ticket.get("vendorName") : "");
                                // This case stamps lastUpdated, while syncTicket stamps updated on
                                // the same documents.
                                ticketData.put("lastUpdated", System.currentTimeMillis());
                                
                                // Create document reference
                                com.google.firebase.firestore.DocumentReference docRef = firestore.collection("raffles")
                                    .document(raffleDocId)
                                    .collection("tickets")
                                    .document(documentId);
                                    
                                // A merge, so fields written elsewhere on these ticket documents
                                // are kept.
                                batch.set(docRef, ticketData, com.google.firebase.firestore.SetOptions.merge());
                                batchCount++;
                                
                                // Commit batch every 500 documents
                                if (batchCount % 500 == 0) {
                                    batch.commit().addOnFailureListener(e -> Log.e("SimpleSyncService", "Error syncing tickets on demand", e));
                                    batch = firestore.batch();
                                }
                            }
                            
                            // Commit any remaining
                            if (batchCount % 500 != 0) {
                                batch.commit().addOnFailureListener(e -> Log.e("SimpleSyncService", "Error syncing tickets on demand", e));
                            }
                            
                            // The count reflects batches queued for commit, not writes Firestore
                            // has confirmed.
                            Log.d("SimpleSyncService", "Successfully synced ALL " + batchCount + " tickets on demand");
                        }
                    } catch (Exception e) {
                        Log.e("SimpleSyncService", "Error syncing tickets on demand", e);
                    }
                    break;
                }
            default:
                // Reads through OptimizedSyncService's firestore and dbHelper and uses its own
                // Gson instance.
                OptimizedSyncService optimizedService = (OptimizedSyncService) this.owner;
                FirebaseFirestore firestore2 = optimizedService.firestore;
                String tickets3 = optimizedService.dbHelper.getRaffleTickets(this.raffleId);
                if (tickets3 == null || tickets3.isEmpty()) {
                    // Empty JSON exits here without any log line.
                    break;
                } else {
                    try {
                        Gson gson2 = new Gson();
                        MapListTypeToken optimizedToken = new MapListTypeToken();
                        java.util.List optimizedTicketList = gson2.fromJson(tickets3, optimizedToken.getType());
                        if (optimizedTicketList != null && !optimizedTicketList.isEmpty()) {
                            Log.d("OptimizedSyncService", "Loading " + optimizedTicketList.size() + " tickets for web");
                            
                            int count = 0;
                            com.google.firebase.firestore.WriteBatch writeBatch = firestore2.batch();
                            
                            for (Object obj2 : optimizedTicketList) {
                                Map ticket2 = (Map) obj2;
                                String displayNum = (String) ticket2.get("displayNumbers");
                                // This fallback works as in case 1: the Double number 7 gives the
                                // document ID 7.0.
                                if (displayNum == null) displayNum = String.valueOf(ticket2.get("number"));
                                String docId = displayNum.replace("-", "_");
                                
                                com.google.firebase.firestore.DocumentReference ticketDoc = firestore2.collection("raffles")
                                    .document(raffleDocId)
                                    .collection("tickets")
                                    .document(docId);
                                
                                // The raw local ticket map is merged as-is, keeping any existing
                                // web-side fields. Only number is replaced: Gson reads it as a
                                // Double, and every other writer stores the document id string.
                                ticket2.put("number", docId);
                                // The put changes only the freshly parsed list, not the local
                                // database, and every other key of the local map is written as it
                                // stands.
                                writeBatch.set(ticketDoc, ticket2, com.google.firebase.firestore.SetOptions.merge());
                                count++;
                                
                                // Same 500-write batching as the other cases, with commits that
                                // are not awaited.
                                if (count % 500 == 0) {
                                    writeBatch.commit().addOnFailureListener(e -> Log.e("OptimizedSyncService", "Error loading all tickets for web", e));
                                    writeBatch = firestore2.batch();
                                }
                            }
                            
                            if (count % 500 != 0) {
                                writeBatch.commit().addOnFailureListener(e -> Log.e("OptimizedSyncService", "Error loading all tickets for web", e));
                            }
                            Log.d("OptimizedSyncService", "Successfully loaded " + count + " tickets for web");
                        }
                    } catch (Exception e3) {
                        // Batches committed before an exception are not rolled back.
                        Log.e("OptimizedSyncService", "Error loading all tickets for web", e3);
                    }
                    break;
                }
        }
    }
}
