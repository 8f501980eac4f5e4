/*
 * Manages a user's toolbar shortcut settings: newAtalho builds a fresh held AtalhosToolbar,
 * saveOrUpdate and delete act on that held object, and the lookups fetch the logged-in user's
 * settings through UsuarioHelper.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbar;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.AtalhosToolbarRepository;

import java.util.List;

public class AtalhosToolbarService extends VelvonorService<AtalhosToolbar>{

	private AtalhosToolbar atalhos;
	
	public void newAtalho(){
		atalhos = new AtalhosToolbar();
		
		// When ModuloHelper.containsConhecimentoTransporte() is true, seven shortcuts are switched
		// off at creation; every other flag keeps the AtalhosToolbar default.
		if(ModuloHelper.containsConhecimentoTransporte()) {
			atalhos.setProdutos(false);
			atalhos.setEstoque(false);
			atalhos.setPedido(false);
			atalhos.setVendas(false);
			atalhos.setServico(false);
			atalhos.setDelivery(false);
			atalhos.setOrdemServico(false);
		}
	}
	
	public void saveOrUpdate(){		
		getRepository().saveOrUpdate(atalhos);
	}
	
	public void delete(){
		getRepository().delete(atalhos);
	}
	
	public AtalhosToolbar find(Long id){
		return getRepository().find(id);
	}
	
	public AtalhosToolbar findAtalhos(){
		// Returns a single settings record for the logged-in user, whereas findAtalhosUsuario
		// returns a list for that same user.
		return getRepository().find(UsuarioHelper.getUsuarioLogado());
	}
	
	public List<AtalhosToolbar> findAll(){
		return getRepository().findAll();
	}
	
	public List<AtalhosToolbar> findAtalhosUsuario(){
		return getRepository().findAll(UsuarioHelper.getUsuarioLogado());
	}

	public AtalhosToolbar getAtalhos() {
		return atalhos;
	}

	public void setAtalhos(AtalhosToolbar atalhos) {
		this.atalhos = atalhos;
	}

	@Override
	protected AtalhosToolbarRepository getRepository() {
		return getInjector().getInstance(AtalhosToolbarRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(atalhos);
	}
}
