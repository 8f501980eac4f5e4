/*
 * Keeps one TerminalDescarregamento in a private field and forwards listing, saving and deleting
 * to a TerminalDescarregamentoRepository obtained from the injector on every call. salvar, remover
 * and isDirty all act on whatever setTerminalDescarregamento stored last.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalDescarregamentoRepository;

import java.util.List;

public class TerminalDescarregamentoService extends VelvonorService<TerminalDescarregamento>{
	/**
	 * The field is private, so subclasses reach it only through the getter and setter.
	 */
	private TerminalDescarregamento terminalDescarregamento;
	
	@Override
	protected TerminalDescarregamentoRepository getRepository() {
		return getInjector().getInstance(TerminalDescarregamentoRepository.class);
	}

	public TerminalDescarregamento getTerminalDescarregamento() {
		return terminalDescarregamento;
	}

	public void setTerminalDescarregamento(TerminalDescarregamento campoAdicional) {
		this.terminalDescarregamento = campoAdicional;
	}
	
	public List<TerminalDescarregamento> findAll(){
		return getRepository().findAll();
	}
	
	public void salvar() {
		getRepository().saveOrUpdate(terminalDescarregamento);
	}
	public void remover() {
		getRepository().delete(terminalDescarregamento);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(terminalDescarregamento);
	}
	
}
