/*
 * Service for subdepartments: it finds them by company, department, code or text filter, and saves
 * or deletes the held `subdepartamento` through SubdepartamentoRepository. It also computes the
 * next code, checks description and code for duplicates while ignoring the record being edited,
 * and builds a label-to-id map from raw rows of the active subdepartments. The held field must be
 * set before salvar, remover, isDirty and the duplicate checks.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.SubdepartamentoRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubdepartamentoService extends VelvonorService<Subdepartamento> {

    /**
     * Subdepartment being edited; read by salvar, remover, isDirty and both duplicate checks.
     */
    protected Subdepartamento subdepartamento;

    @Override
    protected SubdepartamentoRepository getRepository() {
        return this.getInjector().getInstance(SubdepartamentoRepository.class);
    }

    public void salvar() {
        this.getRepository().saveOrUpdate(subdepartamento);
    }

    public void remover() {
        this.getRepository().delete(subdepartamento);
    }

    public List<Subdepartamento> findAll() {
        return this.getRepository().findAll();
    }

    /**
     * Despite the declared element type, getMapSubdepartamento treats each element of this list as
     * an Object[] row.
     */
    public List<Subdepartamento> findAllOptimized(boolean ativo) {
        return this.getRepository().findAllOptimized(ativo);
    }

    public List<Subdepartamento> findAll(Empresa empresa) {
        return this.getRepository().findAll(empresa);
    }

    public List<Subdepartamento> findAllDesativo() {
        return this.getRepository().findAllDesativo();
    }

    public List<Subdepartamento> findAllFilter(String filter, Departamento dep) {
        return this.getRepository().findAllFilter(filter, dep);
    }

    public List<Subdepartamento> findByCodigo(Long codigo) {
        return this.getRepository().findByCodigo(codigo);
    }

    public Subdepartamento find(Long id) {
        return this.getRepository().find(id);
    }

    public String[] getSubdepartamentoAutoComplete() {
        return this.getRepository().getSubdepartamentoAutoComplete();
    }

    public List<Subdepartamento> findByDepartamento(Departamento departamento) {
        return this.getRepository().findByDepartamento(departamento);
    }

    public List<Subdepartamento> findByDepartamentoAtivo(Departamento departamento) {
        return this.getRepository().findByDepartamentoAtivo(departamento);
    }

    /**
     * Last code 9 gives 10; a null last code starts numbering at 1.
     */
    public Long retonaProximoCodigo() {
        Long ultimoCodigo = this.getRepository().retornaUltimoCodigo();
        return (ultimoCodigo != null ? ultimoCodigo + 1 : 1);
    }

    /**
     * Needs a held subdepartment with a non-null description, which is trimmed before lookup. A
     * match with the same id is the record being edited and yields false. A match for an unsaved
     * record, with a null id, or for another id yields true.
     */
    public boolean isDescricaoCadastrado() {
        Subdepartamento subdep = this.getRepository().isDescricaoCadastrado(subdepartamento.getDescricao().trim());
        if (subdep == null) {
            return false;
        } else if (subdepartamento.getId() != null && subdepartamento.getId().equals(subdep.getId())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same same-id exclusion as the description check, using the untrimmed code.
     */
    public boolean isCodigoCadastrado() {
        Subdepartamento subdep = this.getRepository().isCodigoCadastrado(subdepartamento.getCodigo());
        if (subdep == null) {
            return false;
        } else if (subdepartamento.getId() != null && subdepartamento.getId().equals(subdep.getId())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(subdepartamento);
    }

    public Subdepartamento getSubdepartamento() {
        return subdepartamento;
    }

    public void setSubdepartamento(Subdepartamento subdepartamento) {
        this.subdepartamento = subdepartamento;
    }

    /**
     * Each active row is read by position: index 0 is parsed to the Long value, and the key is
     * index 2, " - ", index 1. A row [7, "Bebidas", 3] maps "3 - Bebidas" to 7. Equal keys keep
     * the last row, and a non-numeric index 0 throws NumberFormatException.
     */
    public Map<String, Long> getMapSubdepartamento() {
        Map<String, Long> descricao = new HashMap<>();
        for (Object dep : findAllOptimized(true)) {
            Object[] obj = (Object[]) dep;
            descricao.put(obj[2].toString() + " - " + obj[1].toString(), Long.parseLong(obj[0].toString()));
        }
        return descricao;
    }

}
