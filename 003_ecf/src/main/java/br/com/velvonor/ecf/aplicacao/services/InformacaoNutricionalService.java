/*
 * Manages nutrition information records that carry a numeric code and may be tied to a product.
 * The field informacaoNutricional is the record being edited. salvar, delete, isDirty and
 * isCodigoCadastrado all read it, so setInformacaoNutricional must be called before them.
 * getProximoCodigo suggests a new code as the last code plus one.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricional;
import br.com.velvonor.ecf.dominio.modelo.informacaonutricional.InformacaoNutricionalRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

public class InformacaoNutricionalService extends VelvonorService<InformacaoNutricional> {

    protected InformacaoNutricional informacaoNutricional;

    public void salvar() {
        getRepository().saveOrUpdate(this.informacaoNutricional);
    }

    public void delete(){
        getRepository().delete(this.informacaoNutricional);
    }

    public List<InformacaoNutricional> findAll() {
        return getRepository().findAll();
    }

    public InformacaoNutricional find(Long id) {
        return getRepository().find(id);
    }

    public List<InformacaoNutricional> findAllDesativadas() {
        return getRepository().findAllDesativadas();
    }

    public InformacaoNutricional findInformacaoNutricionalByProduto(final Produto produto) {
        return getRepository().findInformacaoNutricionalByProduto(produto);
    }

    public Long findCodigoInformacaoNutricionalByProduto(final Produto produto) {
        return getRepository().findCodigoInformacaoNutricionalByProduto(produto);
    }
    public Integer getProximoCodigo() {
        Integer ultimoCodigo = getRepository().findUltimoCodigo();
        // With no last code (null), the suggestion is 1; a last code of 41 gives 42.
        return ultimoCodigo != null ? (ultimoCodigo + 1) : 1;
    }

    /**
     * True only when a different record already holds the held record's code. Editing record 7
     * with code 12, the lookup finds record 7 itself and returns false. A new record with a null
     * id and code 12 returns true if any record has code 12. A null held record throws
     * NullPointerException.
     */
    public boolean isCodigoCadastrado() {
        final InformacaoNutricional infoNutri = getRepository().findByCodigo(informacaoNutricional.getCodigo());
        if (infoNutri == null) {
            return false;
        }
        if (informacaoNutricional.getId() != null && informacaoNutricional.getId().equals(infoNutri.getId())) {
            return false;
        }
        return true;
    }

    @Override
    protected InformacaoNutricionalRepository getRepository() {
        return getInjector().getInstance(InformacaoNutricionalRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(informacaoNutricional);
    }

    public InformacaoNutricional getInformacaoNutricional() {
        return informacaoNutricional;
    }

    public void setInformacaoNutricional(InformacaoNutricional informacaoNutricional) {
        this.informacaoNutricional = informacaoNutricional;
    }

}
