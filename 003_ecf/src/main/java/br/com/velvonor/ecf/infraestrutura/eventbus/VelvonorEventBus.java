package br.com.velvonor.ecf.infraestrutura.eventbus;

import com.google.common.eventbus.EventBus;

/**
 * Event bus do sistema para notificacoes.
 */
public class VelvonorEventBus {

    private VelvonorEventBus(){}

    /**
     * One bus shared by the whole process; every poster and subscriber sees the same instance,
     * created when the class loads.
     */
    private static EventBus eventBus = new EventBus();
    
    
    /**
     * Retorna a instancia de EventBus.
     */
    public static synchronized EventBus getEventBus() {
	
	return eventBus;
    }
}
