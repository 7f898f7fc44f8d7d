package com.ixnolin.chiffrescommerciaux.model;

/**
 * Erreur d'exécution du composant chiffres commerciaux : l'appelant, le niveau de gravité et la
 * clé du message forment le texte de l'exception.
 */
public class ChiffresCommerciauxRuntimeException extends RuntimeException {

    public ChiffresCommerciauxRuntimeException(String caller, int level, String message,
            Exception cause) {
        // Example: caller "FNMJBatch.createCumul", level 4 and key "MSG_NO_UPDATE_CUMUL_GEN" give
        // "FNMJBatch.createCumul [4] MSG_NO_UPDATE_CUMUL_GEN".
        super(caller + " [" + level + "] " + message, cause);
    }
}
