/*
 * Service for Origem records that keeps one current origem, read by salvar, remover, isDirty and
 * the two uniqueness checks. Lookups go straight to the repository. retornaProximoCodigo derives
 * the next code from the highest stored one, and getMapOrigem turns the rows of the optimized
 * active query into a map from label to number.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.origem.OrigemRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Classe de serviços do origem
 * 
 */
public class OrigemService extends VelvonorService<Origem> {

    /**
     * Must be set before salvar, remover, isDescricaoCadastrada or isCodigoCadastrado is called;
     * the two checks dereference it directly.
     */
    protected Origem origem;

    @Override
    protected OrigemRepository getRepository() {
	return getInjector().getInstance(OrigemRepository.class);
    }

    public void salvar() {
	getRepository().saveOrUpdate(origem);
    }

    public void remover() {
	getRepository().delete(origem);
    }

    public List<Origem> findAll() {
	return getRepository().findAll();
    }

    public List<Origem> findAllOptimized(final boolean ativo) {
	return getRepository().findAllOptimized(ativo);
    }

    public List<Origem> findAll(final Empresa empresa) {
	return getRepository().findAll(empresa);
    }

    public List<Origem> findAllDesativo() {
	return getRepository().findAllDesativadas();
    }

    public List<Origem> findAllFilter(final String filter) {
	return getRepository().findAllFilter(filter);
    }

    public Origem find(final Long id) {
	return getRepository().find(id);
    }

    public Origem findByCodigo(final Long codigo) {
	return getRepository().findByCodigo(codigo);
    }

    public Origem findByDescricao(final String descricao) {
	return getRepository().findByDescricao(descricao);
    }

    public String[] getOrigemAutoComplete() {
	return getRepository().getOrigemAutoComplete();
    }

    /**
     * A null last code means none is stored, so codes start at 1; a last code of 7 gives 8.
     */
    public Long retornaProximoCodigo() {
	final Long ultimoCodigo = getRepository().retornaUltimoCodigo();
	return ultimoCodigo != null ? ultimoCodigo + 1 : 1;
    }

    public Origem getOrigem() {
	return origem;
    }

    public void setOrigem(final Origem origem) {
	this.origem = origem;
    }

    @Override
    public boolean isDirty() {
	return isDirtyObject(origem);
    }

    /**
     * The description is trimmed before the lookup. A match counts as a duplicate only when it is
     * a different record: a found row with the same id as the current origem is the record being
     * edited, so the result is false, while a new origem with a null id that matches any row gives
     * true. A null origem or a null description throws NullPointerException.
     */
    public boolean isDescricaoCadastrada() {
	final Origem ori = getRepository().isDescricaoCadastrado(origem.getDescricao().trim());
	if (ori == null) {
	    return false;
	}
	else if (origem.getId() != null && origem.getId().equals(ori.getId())) {
	    return false;
	}
	return true;
    }

    /**
     * Applies the same rule as isDescricaoCadastrada to the code, without any trimming.
     */
    public boolean isCodigoCadastrado() {
	final Origem ori = getRepository().isCodigoCadastrado(origem.getCodigo());
	if (ori == null) {
	    return false;
	}
	else if (origem.getId() != null && origem.getId().equals(ori.getId())) {
	    return false;
	}
	return true;
    }

    /**
     * Each row of findAllOptimized(true) is cast to Object[]. The key is element 2, then " - ",
     * then element 1; the value is element 0 parsed as a Long. Equal keys overwrite earlier
     * entries, and HashMap iteration order is unspecified.
     */
    public Map<String, Long> getMapOrigem() {
	final Map<String, Long> descricao = new HashMap<String, Long>();
	for (final Object dep : findAllOptimized(true)) {
	    final Object[] obj = (Object[]) dep;
	    descricao.put(obj[2].toString() + " - " + obj[1].toString(), Long.parseLong(obj[0].toString()));
	}
	return descricao;
    }

}
