package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * The SQL targets cte.veiculo, not a table named after the class. veiculosVinculado must match the
 * attribute name, or the lookup returns null.
 */
public class VeiculoCteCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a VeiculoCte a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update cte.veiculo set ativo = false where id = #ID");
		// Its veículos vinculados stay with it for Reativar: remove() no longer deletes its rows of veiculo_vinculado.
		((ForeignReferenceMapping) descriptor.getMappingForAttributeName("veiculosVinculado")).setIsCascadeOnDeleteSetOnDatabase(true);
	}

}
