package br.com.velvonor.ecf.dominio.modelo.beneficiofiscal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.BeneficioFiscalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Deprecated, but still bound by Guice to its implementation, so injection keeps working for
 * existing callers.
 */
@Deprecated
@ImplementedBy(BeneficioFiscalRepositoryImpl.class)
public interface BeneficioFiscalRepository extends
		BasicRepository<BeneficioFiscal> {

	/**
	 * Busca um beneficio fiscal baseado no código do benefício fiscal.
	 * 
	 * @param codigo representa o código do benefício fiscal a ser
	 *            consultado.
	 * @return um objeto do tipo {@link BeneficioFiscal} caso ele for encontrado
	 *         no banco de dados. Caso contrário, é retornado null.
	 */
	public BeneficioFiscal findByCodigo(String codigo);

	/**
	 * Takes a whole benefit rather than a code; the result depends on the implementation, which
	 * decides which fields of the argument it reads.
	 */
	public BeneficioFiscal getUltimoBeneficioFiscal(
			BeneficioFiscal beneficioFiscal);

	/**
	 * Busca um beneficio fiscal baseado no seu BeneficioFiscal e na data de
	 * vigência passada.
	 * 
	 * @param beneficio
	 *            Um benefico com o código do benefico para buscar no banco de
	 *            dados.
	 * @param dataVigencia
	 *            Data base para ser buscado o último benefico por data de
	 *            vigência.
	 * 
	 * @return Um objeto BeneficioFiscal.
	 */
	public BeneficioFiscal findBeneficioFiscalVigencia(
			BeneficioFiscal beneficio, Date dataVigencia);

	/**
	 * Returns a list, so callers should expect an empty result rather than null when a state has
	 * no benefits.
	 */
	public List<BeneficioFiscal> findAllBeneficiosFiscaisByEstado(Estado estado);
	

}
