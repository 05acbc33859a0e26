package com.belrivik.rifas;

/**
 * Listener para editar rifa
 */
public interface OnEditClickListener {
    
}
