/*
 * Maintains natureza records. The natureza field is the record being edited, and salvar, deletar,
 * isDirty and both duplicate checks act on it, so setNatureza must come first. Queries pass
 * through to the repository; findAllDesativadas is limited to the logged-in company.
 * retornaProximoCodigo proposes the next free code.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.natureza.NaturezaRepository;
import br.com.velvonor.ecf.dominio.modelo.natureza.TipoNaturezaEnum;

import java.util.List;

public class NaturezaService extends VelvonorService<Natureza> {
    /**
     * The record under edit, shared by the save, delete, dirty and duplicate-check methods.
     */
    protected Natureza natureza;

    public void salvar() {
        getRepository().saveOrUpdate(natureza);
    }

    public void deletar() {
        getRepository().delete(natureza);
    }

    public List<Natureza> findAll(Empresa empresa) {
        return getRepository().findAll(empresa);
    }

    public List<Natureza> findAll() {
        return getRepository().findAll();
    }

    public List<Natureza> findAllDesativadas() {
        return getRepository().findAllDesativadas(EmpresaHelper.getEmpresaLogada());
    }

    public List<Natureza> getNaturezas(TipoNaturezaEnum tipoNatureza) {
        return getRepository().getNaturezas(tipoNatureza);
    }

    @Override
    protected NaturezaRepository getRepository() {
        return getInjector().getInstance(NaturezaRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(natureza);
    }

    public Natureza getNatureza() {
        return natureza;
    }

    public void setNatureza(Natureza natureza) {
        this.natureza = natureza;
    }

    public Natureza findByCodigo(Long codigo) {
        return getRepository().findByCodigo(codigo);
    }

    public List<Natureza> findAllFilter(String filtro, TipoNaturezaEnum tipoNatureza) {
        return getRepository().findAllFilter(filtro, tipoNatureza);
    }

    /**
     * Returns the last stored code plus one, or 1 when none exists: last 41 gives 42. The value
     * comes from stored data only, so two calls before a save return the same code.
     */
    public Long retornaProximoCodigo() {
        Long ultimoCodigo = getRepository().retornaUltimoCodigo();
        return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
    }

    /**
     * The description is trimmed before lookup, and a null description throws
     * NullPointerException. A match counts as a duplicate only when it is another record. A match
     * with the same id is the record being edited, so the result is false. A new record, whose id
     * is null, is a duplicate on any match.
     */
    public boolean isDescricaoCadastrado() {
        Natureza nat = getRepository().isDescricaoCadastrado(natureza.getDescricao().trim());

        if (nat == null) {
            return false;
        }

        return (natureza.getId() != null && natureza.getId().equals(nat.getId())) ? false : true;
    }

    /**
     * Applies the same duplicate rule as isDescricaoCadastrado, matching on numero without
     * trimming.
     */
    public boolean isCodigoCadastrado() {
        Natureza nat = getRepository().isCodigoCadastrado(natureza.getNumero());

        if (nat == null) {
            return false;
        }

        return (natureza.getId() != null && natureza.getId().equals(nat.getId())) ? false : true;
    }
}
