package com.ixnolin.chiffrescommerciaux.control.ejb;

import java.rmi.RemoteException;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface home de l'EJB métier des chiffres commerciaux, liée au nom ejb/ChiffresCommerciauxBm.
 */
public interface ChiffresCommerciauxBmHome extends EJBHome {

    /**
     * The bean takes no creation arguments, and ejbCreate does nothing.
     */
    ChiffresCommerciauxBm create() throws RemoteException, CreateException;
}
