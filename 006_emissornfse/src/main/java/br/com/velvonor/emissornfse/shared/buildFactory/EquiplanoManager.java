/*
 * Factory that returns a new BuildNFSeConnection from each createBuilder call, so two callers
 * never receive the same builder instance.
 */
package br.com.velvonor.emissornfse.shared.buildFactory;

import br.com.velvonor.emissornfse.dominio.emissores.BuildNFSeConnection;

/**
 * Manager Equiplano para emissão
 */
public class EquiplanoManager implements BuilderFactoryInterface {
	
	@Override
	public BuilderInterface createBuilder() {
		return new BuildNFSeConnection();
	}
}
