/*
 * Declares nutrition-table queries beyond BasicRepository: deactivated records, the record or its
 * code for a product, lookup by code, and a code query returning Integer. Guice injects
 * InformacaoNutricionalRepositoryImpl unless another binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.InformacaoNutricionalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(InformacaoNutricionalRepositoryImpl.class)
public interface InformacaoNutricionalRepository extends BasicRepository<InformacaoNutricional> {

	public List<InformacaoNutricional> findAllDesativadas();

	public InformacaoNutricional findInformacaoNutricionalByProduto(Produto produto);

	public Long findCodigoInformacaoNutricionalByProduto(Produto produto);

	public Integer findUltimoCodigo();

	public InformacaoNutricional findByCodigo(Integer codigo);
}
