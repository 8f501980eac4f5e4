package br.com.velvonor.ecf.aplicacao.subscribers.handlers;

/**
 * Representa uma empresa que sera cadastrada/alterada de acordo com as
 * acoes/metodos do modelo
 * 
 * @category Subscribers/handlers
 * 
 * 
 */
public class HandlerEmpresa {

}
