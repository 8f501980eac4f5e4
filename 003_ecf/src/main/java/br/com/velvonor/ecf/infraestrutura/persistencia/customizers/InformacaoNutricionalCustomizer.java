package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.CollectionMapping;

/**
 * informacoesExtras must exist and be a collection mapping. After a rename the lookup returns null
 * and customize() fails when the descriptor loads.
 */
public class InformacaoNutricionalCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a InformacaoNutricional a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update InformacaoNutricional set ativo = false where id = #ID");
		// Its informações extras stay as well (EclipseLink issues no DELETE for them), so Reativar gives it back whole.
		((CollectionMapping) descriptor.getMappingForAttributeName("informacoesExtras")).setIsCascadeOnDeleteSetOnDatabase(true);
	}

}
