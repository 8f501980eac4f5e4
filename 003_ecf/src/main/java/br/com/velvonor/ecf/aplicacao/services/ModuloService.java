/*
 * Works with the modules recorded for the logged-in company. findAll and findModulo scope their
 * repository queries with EmpresaHelper.getEmpresaLogada, and the two contains checks scan that
 * list for a fixed module hash. salvar, remover and isDirty act on the module held in the field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.modulo.Modulo;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloEnum;
import br.com.velvonor.ecf.dominio.modelo.modulo.ModuloRepository;

import java.util.List;

@SuppressWarnings({"unchecked"})
public class ModuloService extends VelvonorService<Modulo> {


	private Modulo modulo;
	
	@Override
	protected ModuloRepository getRepository() {
		return getInjector().getInstance(ModuloRepository.class);
	}
	
	public void salvar() {
		getRepository().saveOrUpdate(modulo);
	}
	
	public void remover() {
		getRepository().delete(modulo);
	}
	
	public List<Modulo> findAll() {
		return getRepository().findAll(EmpresaHelper.getEmpresaLogada());
	}
	
	public Modulo getModulo() {
		return modulo;
	}
	
	public void setModulo(Modulo modulo) {
		this.modulo = modulo;
	}
	
	// Runs a fresh query on every call and returns at the first module whose stored value equals
	// the nota fiscal hash. It returns false for an empty list, and a module whose getModulo() is
	// null throws NullPointerException.
	public boolean containsNotaFiscal() {
		for (Modulo m : findAll()) {
			if (m.getModulo().equals(ModuloEnum.NOTAFISCAL_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}
	
	// Does the same scan as containsNotaFiscal, matching the consumer nota fiscal hash instead.
	public boolean containsNotaFiscalConsumidor() {
		for (Modulo m : findAll()) {
			if (m.getModulo().equals(ModuloEnum.NOTAFISCALCONSUMIDOR_HASH.getHash())) {
				return true;
			}
		}
		return false;
	}
	
	public Modulo findModulo(String hash) {
		return getRepository().findModulo(hash, EmpresaHelper.getEmpresaLogada());
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(modulo);
	}
	

}
