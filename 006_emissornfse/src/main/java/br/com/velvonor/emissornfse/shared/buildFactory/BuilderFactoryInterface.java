package br.com.velvonor.emissornfse.shared.buildFactory;

/**
 * A interface que deve ser implementada pela fábrica de Builders
 */
public interface BuilderFactoryInterface {
	/**
	 * Cria o Builder responsável pela conexão com o provedor.
	 */
	public abstract BuilderInterface createBuilder();
}
