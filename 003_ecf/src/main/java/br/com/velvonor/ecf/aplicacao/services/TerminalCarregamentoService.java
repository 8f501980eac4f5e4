/*
 * Keeps one TerminalCarregamento in a private field and forwards listing, saving and deleting to a
 * TerminalCarregamentoRepository obtained from the injector on every call. salvar, remover and
 * isDirty all act on whatever setTerminalCarregamento stored last.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalCarregamentoRepository;

import java.util.List;

public class TerminalCarregamentoService  extends VelvonorService<TerminalCarregamento>{

	/**
	 * The field is private, so subclasses reach it only through the getter and setter.
	 */
	private TerminalCarregamento terminalCarregamento;
	
	@Override
	protected TerminalCarregamentoRepository getRepository() {
		return getInjector().getInstance(TerminalCarregamentoRepository.class);
	}

	public TerminalCarregamento getTerminalCarregamento() {
		return terminalCarregamento;
	}

	public void setTerminalCarregamento(TerminalCarregamento campoAdicional) {
		this.terminalCarregamento = campoAdicional;
	}
	
	public List<TerminalCarregamento> findAll(){
		return getRepository().findAll();
	}
	
	public void salvar() {
		getRepository().saveOrUpdate(terminalCarregamento);
	}
	public void remover() {
		getRepository().delete(terminalCarregamento);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(terminalCarregamento);
	}
	
}
