/*
 * Keeps the driver being edited in a field and forwards saves, deletes and queries to a
 * MotoristaRepository obtained from the injector. salvar(), excluir, isDirty and reativarRegistro
 * act on that field, so setMotorista must come first. The lookups by CPF, CNH or RG take no
 * company argument, unlike findAll(Empresa).
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.MotoristaRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

@SuppressWarnings("unchecked")
public class MotoristaService extends VelvonorService<Motorista> {


	protected Motorista motorista;
	
	public void salvar() {
		getRepository().saveOrUpdate(motorista);
	}
	
	public void salvar(Motorista motorista) {
		getRepository().saveOrUpdate(motorista);
	}
	
	public List<Motorista> findAll() {
		return getRepository().findAll();
	}
	
	public List<Motorista> findAll(Empresa emp) {
		return getRepository().findAll(emp);
	}
	
	public List<Motorista> findAllDesativados() {
		return getRepository().findAllDesativados();
	}
	
	public Motorista find(Long id) {
		return getRepository().find(id);
	}
	
	public void excluir() {
		getRepository().delete(motorista);
	}
	
	@Override
	protected MotoristaRepository getRepository() {
		return getInjector().getInstance(MotoristaRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(motorista);
	}

	public Motorista getMotoristaTodasEmpresas(String cpf) {
		return getRepository().getMotoristaTodasEmpresas(cpf);
	}
	
	public Motorista getMotoristaTodasEmpresasCnh(String cnh) {
		return getRepository().getMotoristaTodasEmpresasCnh(cnh);
	}
	
	public Motorista getMotoristaTodasEmpresasRg(String rg) {
		return getRepository().getMotoristaTodasEmpresasRg(rg);
	}
	
	public Motorista getMotorista() {
		return motorista;
	}
	
	public void setMotorista(Motorista motorista) {
		this.motorista = motorista;
	}
	
	/**
	 * Sets the active flag on the current driver and saves it through salvar(), then returns the
	 * OK status. A failure during the save propagates as an exception rather than as an error
	 * status.
	 */
	public IStatus reativarRegistro() {
		motorista.setAtivo(true);
		salvar();
		return Status.OK_STATUS;
	}
	
}
