/*
 * Service registry whose extensions flag is always off. getInstance casts whatever RegistryHolder
 * holds, so it needs a CardsConfig to have been registered first.
 */
package com.ixneren.vc.cards;

import com.ixneren.common.android.RegistryHolder;
import com.ixneren.common.android.ServiceRegistry;

public class CardsConfig extends ServiceRegistry {

    public boolean isExtensionsEnabled() {
        return false;
    }

    public static CardsConfig getInstance() {
        return (CardsConfig)RegistryHolder.getRegistry();
    }
}
