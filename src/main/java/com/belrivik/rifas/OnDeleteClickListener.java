package com.belrivik.rifas;

/**
 * Listener para eliminar rifa
 */
public interface OnDeleteClickListener {
    
}
