package com.lorlevex.widget.observer;

import android.content.Context;

/**
 * Callbacks for observers attached to a BaseObserverHolder. Implementations such as
 * RecyclerViewClickObserver build their context-dependent state in OnRegistered and cannot handle
 * events before it runs.
 */
public interface BaseObserver {

    /**
     * Notifica que o Observer foi registrado pelo BaseObserverHolder#registerObserver().
     *
     * Define que a Holder deve ser estabilizada por este Observer. Por exemplo, uma holder
     * que esteja distribuindo uma lista de eventos por um ListView aguarda o registro de
     * um observer que se interesse por Click events, sendo as acoes de onItemClick(View view,
     * int position, long id) realizadas por este Observer.
     *
     * Um Observer deve ser compativel com a Holder. Ou seja, um {@link BaseObserver} registrado
     * de um Holder significa que este Observer eh 'compativel' com tal holder.
     *
     * @param context, AKA BaseObserverHolder#getContext()#getContext.
     */
    void OnRegistered(Context context);

    /**
     * Notifica que o Observer foi desregistrado da holder, portanto, que o acesso de callbacks
     * foi desfeito, e as referencias residuais da holder devem ser destruidas.
     */
    void OnUnregistered();

}
