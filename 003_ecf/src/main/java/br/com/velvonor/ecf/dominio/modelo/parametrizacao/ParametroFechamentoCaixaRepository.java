package br.com.velvonor.ecf.dominio.modelo.parametrizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroFechamentoCaixaRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroFechamentoCaixaRepositoryImpl.class)
public interface ParametroFechamentoCaixaRepository extends BasicRepository<ParametroFechamentoCaixa> {

	/**
	 * The settings row of the company currently logged in.
	 */
	public ParametroFechamentoCaixa findEmpresaLogada();
}
