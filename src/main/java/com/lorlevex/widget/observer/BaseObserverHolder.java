package com.lorlevex.widget.observer;

import android.content.Context;

/**
 * Holds the observers that receive its events. After unregistering, the holder stays usable for
 * new registrations.
 */
public interface BaseObserverHolder {

    /**
     * Retorna o contexto da Holder. Pode ser usado como um referencial para
     * o contexto do aplicativo.
     *
     * @return context
     */
    Context getContext();

    /**
     * Registra o Observer ao pipeline de notificacoes da Holder.
     *
     * @param observer, BaseObserver a ser registrado.
     */
    void registerObserver(final BaseObserver observer);

    /**
     * Desfaz o registro do Observer do mecanismo base da implementacao da Holder,
     * a deixando intacta e 'fria' para futuros registros.
     *
     * @param observer, BaseObserver a ser removido do pipeline.
     */
    void unregisterObserver(final BaseObserver observer);

    /**
     * Desfaz, todos os registros diretos conseguidos por um objeto.
     */
    void unregisterAllObservers();
}
