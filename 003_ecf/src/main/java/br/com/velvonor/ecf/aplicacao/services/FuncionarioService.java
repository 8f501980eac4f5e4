/*
 * Service for Funcionario records that passes calls to a FuncionarioRepository from the injector.
 * saveOrUpdate(), delete and isDirty act on the held funcionario. The CPF lookup,
 * saveOrUpdate(Funcionario) and isFuncionarioReceberVale use their arguments instead.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.funcionario.FuncionarioRepository;

import java.util.List;

public class FuncionarioService extends VelvonorService<Funcionario> {

    protected Funcionario funcionario;

    @Override
    protected FuncionarioRepository getRepository() {
	return this.getInjector().getInstance(FuncionarioRepository.class);
    }

    public void saveOrUpdate() {
	this.getRepository().saveOrUpdate(this.funcionario);
    }

    public void delete() {
	this.getRepository().delete(this.funcionario);
    }

    public Funcionario find(Long id) {
	return this.getRepository().find(id);
    }

    public List<Funcionario> findAll() {
	return this.getRepository().findAll();
    }

    public List<Funcionario> findAllDesativados() {
	return this.getRepository().findAllDesativados();
    }

    public List<Funcionario> findAll(Empresa empresa) {
	return this.getRepository().findAll(empresa);
    }

    public Funcionario getFuncionario() {
	return funcionario;
    }

    public void setFuncionario(Funcionario funcionario) {
	this.funcionario = funcionario;
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(funcionario);
    }

    public boolean isFuncionarioReceberVale(Funcionario funcionario) {
	// Null-safe: returns true only when funcionario is not null and getRecebeVale is true. A null
	// employee, a null flag and false all give false. The null check on the flag stops unboxing
	// from throwing.
	if (funcionario != null) {
	    if ((funcionario.getRecebeVale() != null) && (funcionario.getRecebeVale())) {
		return true;
	    }
	}
	return false;
    }

    public Funcionario getFuncionario(String cpf) {
	// Looks up by CPF and ignores the held funcionario.
	return this.getRepository().getFuncionario(cpf);
    }

    public void saveOrUpdate(Funcionario funcionario) {
	// Saves the argument and leaves the held field unchanged.
	this.getRepository().saveOrUpdate(funcionario);
    }
}
