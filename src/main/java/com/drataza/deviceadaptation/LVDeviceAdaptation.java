package com.drataza.deviceadaptation;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.drataza.LVPlatformAnalyzer;

import java.util.Map;

public class LVDeviceAdaptation 
{	

	/***
	* Constructor.
    ***/
	protected LVDeviceAdaptation() 
	{
		
	}	
	
	private static int computeRecommendedBitrate(int deviceScore,
			ScoreDatabase scoreDb, boolean useSdkVersion) 
	{
		// db null ?
		if (scoreDb == null) 
		{
			Log.e("LVDeviceAdaptation",
					"getRecommendedMaxBitrate - database is null");
			return -1;
		}

		int recommandedBitrate;
		if (true == useSdkVersion) 
		{
			recommandedBitrate = lookupDeviceScore(scoreDb.getDeviceSdkScores(),
					";");
		} 
		else 
		{
			recommandedBitrate = lookupDeviceScore(scoreDb.getDeviceScores(), ";");
		}

		if (recommandedBitrate <= 0)
			recommandedBitrate = lookupDeviceScore(scoreDb.getModelScores(), ";");

		if (recommandedBitrate <= 0) 
		{
			// check default bitrate
			if(true == useSdkVersion)
			{
				int defaultBitrate = scoreDb.getDefaultBitrate();
				if (defaultBitrate > 0)
					recommandedBitrate = defaultBitrate;
			}

			if (recommandedBitrate <= 0)
			{
				// pas de score specifique => fallback score general
				boolean qpValidDbFlag = true;
				
				// sanity / cohenrency check
				// on attend une entree correspondant a chaque score possible
				Map<Integer,Integer> scoreBitrates = scoreDb.getScoreBitrates();
				
				// browse all possible qualities			
				for (int i=0; i<scoreBitrates.size(); i++)
				{
				  // entry for current score ? 
				  if (!scoreBitrates.containsKey(i))
				  {
					Log.w("LVDeviceAdaptation", "db integrity warning, missing score "+i);
					qpValidDbFlag = false;
				  }				
				}

				if (!qpValidDbFlag) 
				{
					Log.w("LVDeviceAdaptation",
							"getRecommendedMaxBitrate - database is corrupted");
					return -1;
				}

				if (deviceScore < 0) 
				{
					Log.e("LVDeviceAdaptation",
							"getRecommendedMaxBitrate - device score < 0");
					return -2;
				}

				scoreBitrates = scoreDb.getScoreBitrates();					
				
				if (deviceScore >= scoreBitrates.size()) 
				{
					recommandedBitrate = scoreBitrates.get(scoreBitrates.size() - 1);// take
																					// max
																					// possible
																					// score
				} 
				else 
				{
					recommandedBitrate = scoreBitrates.get(deviceScore);			  				    
				}
			}
		}

		return recommandedBitrate;
	}

	private static int lookupDeviceScore(Map<String, Integer> scores,
			String separator) 
	{
		int deviceScore = -1;

		// try this order
		// 1) Build.DEVICE (exact match)
		// 2) Build.DEVICE;Build.VERSION.SDK_INT (exact match)
		// 3) Build.MODEL
		// 4) Build.MODEL;Build.VERSION.SDK_INT (exact match)
		if (scores.containsKey(Build.DEVICE)) 
		{
			deviceScore = scores.get(Build.DEVICE);
		} 
		else if (scores.containsKey(Build.DEVICE + separator
				+ Build.VERSION.SDK_INT)) 
		{
			deviceScore = scores.get(Build.DEVICE + separator
					+ Build.VERSION.SDK_INT);
		} 
		else if (scores.containsKey(Build.MODEL)) 
		{
			deviceScore = scores.get(Build.MODEL);
		} 
		else if (scores.containsKey(Build.MODEL + separator
				+ Build.VERSION.SDK_INT)) 
		{
			deviceScore = scores.get(Build.MODEL + separator
					+ Build.VERSION.SDK_INT);
		}
		return deviceScore;
	}
	
	/**
	 * Computes the device score according to its characteristics.
	 * 
	 * @return the score computed, between 0 and the number of score boundaries
	 */
	public static int computeDeviceScore() 
	{
		// getting CPU frequency
		int maxFreq = LVPlatformAnalyzer.getMaxCpuFrequency();
		if (-1 == maxFreq) 
		{
			maxFreq = 800000;
			Log.w("LVDeviceAdaptation",
					"WARNING, defaulting to max CPU freq: 800000");
		}

		// getting nb of CPU
		int nbCpuCores = LVPlatformAnalyzer.getCpuCount();
		if (-1 == nbCpuCores) 
		{
			Log.w("LVDeviceAdaptation",
					"WARNING, defaulting to nb of CPU: 1");
			nbCpuCores = 1;
		}

		// is the CPU NEON
		boolean isNeon = LVPlatformAnalyzer.isNeonCpu();

		// =====================================
		// CPU score
		// 1) CPU GHz -> GHz * 10
		// 2) dual or quad-cores +50%
		// 3) NEON +20%
		double cpuScore = maxFreq / 1000.0;
		cpuScore /= 100; // kHz -> GHz *10

		// dual or quad-cores => +50%
		if (nbCpuCores > 1)
			cpuScore += cpuScore * 0.5;

		// NEON => +20%
		if (isNeon)
			cpuScore *= 1.2;

		// =====================================
		// OS version score
		double osScore = 0.0;

		if (Build.VERSION.SDK_INT >= 14) 
		{
			// ICE CREAM SANDWICH + API LEVEL
			// => 3.0
		    osScore = 3.0; 
		} 
		else 
		{
			switch (Build.VERSION.SDK_INT) 
			{
			case 11:
			case 12:
				// Honeycomb
				osScore = 2.1;
				break;
			case 13:
				// Honeycomb 13
				osScore = 2.5;
				break;
			case 9:
			case 10:
				// Gingerbread
				osScore = 2.0;
				break;
			case 8:
				// Froyo
				osScore = 1.0;
				break;
			default:
				// API 1-7
				osScore = 0.0;
				break;
			}
		}

		// =====================================
		// SUM UP CPU + OS => DEVICE SCORE
		double deviceScore = osScore + cpuScore * 1.0;

		// Quality detection (boundaries)
		int qualityScore = -1;
		for (int i = scoreBoundaries.length - 1; i >= 0; --i) 
		{
			if (deviceScore > scoreBoundaries[i]) 
			{
				qualityScore = i + 1;
				break;
			}
		}

		if (qualityScore < 0) 
		{
			Log.e("LVDeviceAdaptation", "Device score < 0");
			qualityScore = 0;
		}

		return qualityScore;
	}
	
	// boundaries to get device score corresponding to CPU score + (maybe)
	// android version
	// => DeviceScore <= boundaries[0] --> Score = 0
	// => DeviceScore <= boundaries[1] --> Score = 1
	// .. ..
	private static final double[] scoreBoundaries = { 11.0, 14.0, 22.0, 26.0,
			32.0 };
	private static final double[] highScoreBoundaries = { 18.0, 26.0, 29.0,
			34.0, 40.0 };

	/**
	 * Computes the maximal video bitrate recommended for playing a DVX.<br />
	 * The result is based on the device score (its characteristics, see
	 * {@link #computeDeviceScore}) and optionally its OS version.<br />
	 * Devices can be described in the database by combining
	 * {@link android.os.Build#MODEL} (or {@link android.os.Build#DEVICE}) and
	 * {@link android.os.Build.VERSION#SDK_INT}.
	 * 
	 * @param context
	 *            the application context
	 * @param useSdkVersion
	 *            true : will use SDK version to refine the result, if available
	 *            in the database ; else false : the generic score database will
	 *            be used
	 * @return the recommended bitrate, the database fallback bitrate if none
	 *         could be computed, or -1 if the database could not be read
	 */
	public static int getRecommendedMaxBitrate(Context context,
			boolean useSdkVersion) 
	{
		// load database
		ScoreDatabaseLoader dbLoader = new ScoreDatabaseLoader();
		ScoreDatabase db = dbLoader.load(context);

		if (null == db) 
		{
			Log.e("LVDeviceAdaptation",
					"getRecommendedMaxBitrate - Error while reading assets database");
			return -1;
		}

		int deviceScore = computeDeviceScore();
		int recommendedBitrate = computeRecommendedBitrate(deviceScore, db,
				useSdkVersion);

		if (recommendedBitrate <= 0) 
		{
			Log.w("LVDeviceAdaptation",
					"Error while getting Recommended bitrate : use fallback");
			recommendedBitrate = db.getFallbackBitrate();
		}

		return recommendedBitrate;
	}
	
	
	public static int getRecommendedMaxBitrate(String pathToScoreDbXml, boolean useSdkVersion) 
	{		
		// load database from file
		ScoreDatabaseLoader dbLoader = new ScoreDatabaseLoader();
		ScoreDatabase db = dbLoader.load(pathToScoreDbXml);
		
		if (null == db) 
		{
			Log.e("LVDeviceAdaptation",
					"getRecommendedMaxBitrate - Error while reading file database");
			return -1;
		}

		int deviceScore = computeDeviceScore();
		int recommendedBitrate = computeRecommendedBitrate(deviceScore, db,
				useSdkVersion);

		if (recommendedBitrate <= 0) 
		{
			Log.w("LVDeviceAdaptation",
					"Error while getting Recommended bitrate : use fallback");
			recommendedBitrate = db.getFallbackBitrate();
		}

		return recommendedBitrate;
	}

}
