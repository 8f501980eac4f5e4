package br.com.velvonor.ecf.infraestrutura.persistencia.customizers;

import org.eclipse.persistence.config.DescriptorCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;

/**
 * The attribute name usuarios and the table in the SQL are literal. Renaming either the field or
 * the table needs this class updated.
 */
public class TabelaPrecoCustomizer implements DescriptorCustomizer {

	@Override
	public void customize(ClassDescriptor descriptor) throws Exception {
		// Makes remove() on a TabelaPreco a soft delete: the row keeps its id and only ativo turns false.
		descriptor.getQueryManager().setDeleteSQLString("update TabelaPreco set ativo = false where id = #ID");
		// Its links to the usuários stay with it for Reativar: remove() no longer deletes its rows of TabelaPreco_Usuario.
		((ForeignReferenceMapping) descriptor.getMappingForAttributeName("usuarios")).setIsCascadeOnDeleteSetOnDatabase(true);
	}

}
