package com.belrivik.rifas;

/**
 * Listener para gestionar vendedores de la rifa
 */
public interface OnManageVendorsClickListener {
    
}
