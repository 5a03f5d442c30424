package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;

import java.util.ArrayList;
import java.util.List;

public final class GuideDataParser
{

    public GuideDataParser(String data)
    {
        String lines[] = data.split("\n");
        int rowCount = Integer.parseInt(lines[0]);
        Integer.parseInt(lines[1]);
        rows = new String[rowCount][];
        int lineIndex = 3;
        int rowStart = 2;
        int row = 0;
        // a row starts on a line beginning with '|' and runs up to the next such line
        while (lineIndex < lines.length)
        {
            for (; lines[lineIndex].length() == 0 || lines[lineIndex].charAt(0) != '|'; lineIndex++);
            rows[row] = new String[lineIndex - rowStart];
            for (int column = 0; column < rows[row].length; column++)
            {
                rows[row][column] = lines[rowStart + column];
                rows[row][column] = rows[row][column].replace('\247', '\n');
            }
            rows[row][0] = rows[row][0].substring(1);
            row++;
            rowStart = lineIndex++;
        }
    }

    public final List buildEntities()
    {
        ArrayList arraylist;
        int i;
        arraylist = new ArrayList(rows.length - 1);
        for(i = 1; i < rows.length; i++)
        {
            // Column 4 set to "1" gives a Catalog and "0" an Asset; any other value adds nothing,
            // so the list can be shorter than its capacity.
            if(rows[i][4].equals("1"))
            {
                String id = rows[i][3];
                String crValue = rows[i][2];
                String title = rows[i][0];
                boolean flag = Boolean.parseBoolean(rows[i][5]);
                Catalog catalog = new Catalog(id, title, null);
                catalog.setLink(GuideCompilerHandler.createCatalogCr(id, crValue));
                catalog.setVisible(flag);
                arraylist.add(catalog);
                continue;
            }
            if(rows[i][4].equals("0"))
            {
                String id = rows[i][3];
                String crValue = rows[i][2];
                String title = rows[i][0];
                String listValue = rows[i][5].trim();
                String extraInfo;
                String values[];
                Asset asset;
                if(rows[i].length > 6)
                    extraInfo = rows[i][6];
                else
                    extraInfo = null;
                if(listValue.length() > 0)
                    values = listValue.split(";");
                else
                    values = null;
                asset = new Asset(id, title, values, true);
                asset.setDescription(extraInfo);
                // The cr value is repeated three times, joined by ';', so "abc" becomes
                // "abc;abc;abc".
                asset.setLink(GuideCompilerHandler.createAssetCr(id, (new StringBuilder()).append(crValue).append(";").append(crValue).append(";").append(crValue).toString()));
                arraylist.add(asset);
            }
        }

        return arraylist;
    }

    public String rows[][];
}
