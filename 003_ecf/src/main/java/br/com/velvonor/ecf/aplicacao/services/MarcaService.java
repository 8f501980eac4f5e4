/*
 * Keeps the brand being edited in a field and sends saves, deletes and queries to a
 * MarcaRepository from the injector. It adds a next-code calculation, uniqueness checks for
 * description and code, and a label-to-id map. salvar, remover, isDirty and both uniqueness checks
 * read the field, so setMarca must come first.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.marca.MarcaRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class MarcaService extends VelvonorService<Marca>{

	protected Marca marca;
	
	public void salvar() {
		getRepository().saveOrUpdate(marca);
	}
	
	public void remover() {
		getRepository().delete(marca);
	}
	
	public List<Marca> findAll() {
		return getRepository().findAll();
	}
	
	public List<Marca> findAllOptimized(boolean ativo) {
		return getRepository().findAllOptimized( ativo);
	}
	
	public List<Marca> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}
	
	public List<Marca> findAllDesativo() {
		return getRepository().findAllDesativadas();
	}
	
	public List<Marca> findAllFilter(String filter) {
		return getRepository().findAllFilter(filter);
	}
	
	public Marca find(Long id) {
		return getRepository().find(id);
	}
	
	public List<Marca> findByCodigo(Long codigo) {
		return getRepository().findByCodigo(codigo);
	}
	
	public String[] getMarcaAutoComplete() {
		return getRepository().getMarcaAutoComplete();
	}
	
	/**
	 * The next code is the highest stored code plus one, or 1 when the repository returns null (no
	 * brands yet). For example, a last code of 41 gives 42.
	 */
	public Long retornaProximoCodigo() {
		Long ultimoCodigo = getRepository().retornaUltimoCodigo();		
		return ultimoCodigo != null ? ultimoCodigo + 1 : 1l;
	}
	
	public Marca getMarca() {
		return marca;
	}
	
	public void setMarca(Marca marca) {
		this.marca = marca;
	}
	
	@Override
	protected MarcaRepository getRepository() {
		return getInjector().getInstance(MarcaRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(marca);
	}
	
	/**
	 * Returns true only when a different brand already has the trimmed description. A match with
	 * the same id as the current brand is the brand itself, so saving it again unchanged is not a
	 * conflict. A new brand, whose id is null, conflicts with any match. A null description throws
	 * NullPointerException.
	 */
	public boolean isDescricaoCadastrada() {
		Marca m = getRepository().isDescricaoCadastrado(marca.getDescricao().trim());
		if (m == null)
			return false;
		if (marca.getId() != null && marca.getId().equals(m.getId()))
			return false;

		return true;
	}

	/**
	 * Applies the same rule as isDescricaoCadastrada to the code, which is passed without
	 * trimming.
	 */
	public boolean isCodigoCadastrado() {
		Marca m = getRepository().isCodigoCadastrado(marca.getCodigo());
		if (m == null)
			return false;
		if (marca.getId() != null && marca.getId().equals(m.getId()))
			return false;

		return true;
	}
	
	/**
	 * Each element from the active-brand query is cast to Object[]. Index 0 is parsed as the Long
	 * value, and the key joins index 2 and index 1 with " - ". For example, row {7, "X", 3} maps
	 * "3 - X" to 7. When two rows produce the same key, the later row replaces the earlier one.
	 */
	public Map<String, Long> getMapMarca() {
		Map<String, Long> descricao = new HashMap<String, Long>();
		for (Object dep : findAllOptimized(true)) {
			Object[] obj = (Object[]) dep;
			descricao.put(obj[2].toString()+" - "+obj[1].toString(), Long.parseLong(obj[0].toString()));
		}
		return descricao;
	}
	
}
