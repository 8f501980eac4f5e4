/*
 * Service for Empresa records that passes every lookup, save and delete to an EmpresaRepository
 * taken from the Guice injector. The methods without arguments act on the Empresa in the empresa
 * field, so a caller calls setEmpresa before salvarEmpresa, removerEmpresa or isDirty. The
 * optional EmpresaView is only stored and returned by getView.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.EmpresaRepository;
import br.com.velvonor.ecf.telas.views.EmpresaView;

import java.math.BigDecimal;
import java.util.List;

public class EmpresaService extends VelvonorService<Empresa> {

    protected EmpresaView view;
    /**
     * Record that salvarEmpresa, removerEmpresa and isDirty act on; while it is null, isDirty
     * returns false.
     */
    protected Empresa empresa;

    public List<Empresa> findAll() {
	return getRepository().findAll();
    }

    public List<Empresa> findAllDesativados() {
	return getRepository().findAllDesativados();
    }

    public List<Empresa> findAllEmpresaExceto(Empresa empresa) {
	return getRepository().findAllEmpresaExceto(empresa);

    }

    public EmpresaService() {
    }

    public EmpresaService(EmpresaView view) {
	this.view = view;
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(this.empresa);
    }

    public void salvarEmpresa() {
	this.getRepository().saveOrUpdate(this.empresa);
    }

    public List<Empresa> getEmpresas() {
	return this.getRepository().findAll();
    }

    public Empresa findEmpresa(Long id) {
	return this.getRepository().find(id);
    }

    public String getCnpjMascarado(String valor) {
	// Uses the fixed pattern 99.999.999/9999-99, which has 14 digit positions; FormatterHelper
	// applies the mask to the given value.
	return FormatterHelper.formatStringToMask("99.999.999/9999-99", valor);
    }

    @Override
    protected EmpresaRepository getRepository() {
	// Asks the injector on every call instead of keeping a reference, so each method here goes
	// through whatever the injector has bound for EmpresaRepository.
	return getInjector().getInstance(EmpresaRepository.class);
    }

    public EmpresaView getView() {
	return view;
    }

    public void setEmpresa(Empresa empresa) {
	this.empresa = empresa;
    }

    public Empresa getEmpresa() {
	return empresa;
    }

    public void removerEmpresa() {
	this.getRepository().delete(empresa);
    }

    public BigDecimal getFaturamentoEmpresa() {
	return this.getRepository().getFaturamentoBruto();
    }

    public Empresa findByCliFor(ClienteFornecedor clifor) {
	return this.getRepository().findByCliFor(clifor);
    }

    public String[] findEmpresasAutoComplete() {
	return this.getRepository().findEmpresasAutoComplete();
    }

    public Empresa findEmpresaCnpj(String cnpj) {
	return this.getRepository().findByCnpj(cnpj);
    }

}
