/*
 * Service for GrupoDespesaReceita records that passes calls to a repository from the injector.
 * getGrupoPadrao and findAllDesativados are scoped to the company returned by
 * EmpresaHelper.getEmpresaLogada, while findAll() and findAllFilter are not scoped. It also gives
 * the next free code and checks whether the held record's description or number is already used,
 * so setGrupoDespesaReceita must be called before those checks.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceitaRepository;

import java.util.List;

public class GrupoDespesaReceitaService extends VelvonorService<GrupoDespesaReceita> {

    protected GrupoDespesaReceita grupoDespesaReceita;

    public void salvar() {
	this.getRepository().saveOrUpdate(this.grupoDespesaReceita);
    }

    public void deletar() {
	this.getRepository().delete(this.grupoDespesaReceita);
    }

    public List<GrupoDespesaReceita> findAll(Empresa empresa) {
	return this.getRepository().findAll(empresa);
    }

    public List<GrupoDespesaReceita> findAll() {
	return this.getRepository().findAll();
    }

    public GrupoDespesaReceita getGrupoPadrao() {
	// The result depends on the company EmpresaHelper reports as logged in.
	return this.getRepository().getGrupoPadrao(EmpresaHelper.getEmpresaLogada());
    }

    public List<GrupoDespesaReceita> findAllDesativados() {
	return this.getRepository().findAllDesativados(EmpresaHelper.getEmpresaLogada());
    }

    public List<GrupoDespesaReceita> findAllFilter(String filter) {
	return this.getRepository().findAllFilter(filter);
    }

    @Override
    protected GrupoDespesaReceitaRepository getRepository() {
	return getInjector().getInstance(GrupoDespesaReceitaRepository.class);
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(grupoDespesaReceita);
    }

    public GrupoDespesaReceita getGrupoDespesaReceita() {
	return grupoDespesaReceita;
    }

    public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
	this.grupoDespesaReceita = grupoDespesaReceita;
    }

    public GrupoDespesaReceita findByCodigo(Long codigo) {
	return this.getRepository().findByCodigo(codigo);
    }

    // Retorna o proximo codigo disponivel
    public Long retornaProximoCodigo() {
	Long ultimoCodigo = this.getRepository().retornaUltimoCodigo();
	// With no code stored the result is 1; a last code of 41 gives 42.
	return ((ultimoCodigo != null) ? (ultimoCodigo + 1) : 1);
    }

    public boolean isDescricaoCadastrado() {
	// The held record and its description must not be null. The description is trimmed before the
	// search, so "  Luz " is looked up as "Luz".
	GrupoDespesaReceita grupo = this.getRepository().isDescricaoCadastrado(this.grupoDespesaReceita.getDescricao().trim());
	if (grupo == null)
	    return false;

	// A match with the same id is the record being edited, so it is not counted as a duplicate. A
	// new record with a null id counts any match as a duplicate.
	if ((this.grupoDespesaReceita.getId() != null) && (this.grupoDespesaReceita.getId().equals(grupo.getId()))) {
	    return false;
	}
	return true;

    }

    public boolean isCodigoCadastrado() {
	// Follows the same rule as isDescricaoCadastrado, keyed on getNumero and with no trimming.
	GrupoDespesaReceita grupo = this.getRepository().isCodigoCadastrado(this.grupoDespesaReceita.getNumero());
	if (grupo == null)
	    return false;

	if ((this.grupoDespesaReceita.getId() != null) && (this.grupoDespesaReceita.getId().equals(grupo.getId()))) {
	    return false;
	}
	return true;

    }

}
